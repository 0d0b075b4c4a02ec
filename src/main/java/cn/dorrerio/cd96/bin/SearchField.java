/*
 * Collects search criteria for measurement records: point name, item code, department, user, aim,
 * start and end time, meter and item mode. It is Parcelable, so the criteria can be written into
 * an Android Parcel and rebuilt through CREATOR. Plain getters and setters change the fields with
 * no validation, so the start time may be after the end time.
 */
package cn.dorrerio.cd96.bin;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchField implements Parcelable {
    private String mMeasPointName;      //测量点名称
    private int mMeasItemCode;          //测量项目
    private String mDepartment;         //部门
    private String mMeasUser;           //测量人
    private String mMeasAim;            //测量目的
    private long mStartTime;            //开始时间
    private long mEndTime;              //结束时间
    private String mUseMeter;           //使用的仪器
    private int mMeasItemMode;          //测量项目模式

    /**
     * Leaves the strings null and the numeric fields 0, including both times.
     */
    public SearchField() {
    }

    /**
     * Order is string, int, three strings, two longs, string, int, matching writeToParcel. The
     * item code and item mode are both ints and the two times both longs, so swapping such a pair
     * on one side would not fail but would silently exchange their values.
     */
    private SearchField(Parcel in) {
        mMeasPointName = in.readString();
        mMeasItemCode = in.readInt();
        mDepartment = in.readString();
        mMeasUser = in.readString();
        mMeasAim = in.readString();
        mStartTime = in.readLong();
        mEndTime = in.readLong();
        mUseMeter = in.readString();
        mMeasItemMode = in.readInt();
    }

    public static final Creator<SearchField> CREATOR = new Creator<SearchField>() {
        @Override
        public SearchField createFromParcel(Parcel in) {
            return new SearchField(in);
        }

        @Override
        public SearchField[] newArray(int size) {
            return new SearchField[size];
        }
    };

    /**
     * Returns 0 because no field carries a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mMeasPointName);
        dest.writeInt(mMeasItemCode);
        dest.writeString(mDepartment);
        dest.writeString(mMeasUser);
        dest.writeString(mMeasAim);
        dest.writeLong(mStartTime);
        dest.writeLong(mEndTime);
        dest.writeString(mUseMeter);
        dest.writeInt(mMeasItemMode);
    }

    public String getMeasPointName() {
        return mMeasPointName;
    }

    public void setMeasPointName(String measPointName) {
        mMeasPointName = measPointName;
    }

    public int getMeasItemCode() {
        return mMeasItemCode;
    }

    public void setMeasItemCode(int measItemCode) {
        mMeasItemCode = measItemCode;
    }

    public String getDepartment() {
        return mDepartment;
    }

    public void setDepartment(String department) {
        mDepartment = department;
    }

    public String getMeasUser() {
        return mMeasUser;
    }

    public void setMeasUser(String measUser) {
        mMeasUser = measUser;
    }

    public String getMeasAim() {
        return mMeasAim;
    }

    public void setMeasAim(String measAim) {
        mMeasAim = measAim;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    public String getUseMeter() {
        return mUseMeter;
    }

    public void setUseMeter(String useMeter) {
        mUseMeter = useMeter;
    }

    public int getMeasItemMode() {
        return mMeasItemMode;
    }

    public void setMeasItemMode(int measItemMode) {
        mMeasItemMode = measItemMode;
    }
}
