/*
 * Carries descriptive information attached to a measurement: user name, aim, meter name,
 * measurement point name, department and an integer road type. It is Parcelable, so it can be
 * written into an Android Parcel and rebuilt through CREATOR; the private Parcel constructor and
 * writeToParcel must keep the same field order.
 */
package cn.dorrerio.cd96.bin;

import android.os.Parcel;
import android.os.Parcelable;

public class MeasExtraInfo implements Parcelable {
    private String mUserName;
    private String mMeasAim;
    private String mMeterName;
    private String mMeasPointName;
    private String mDepartment;
    private int mRoadType;

    /**
     * Leaves every string null and the road type 0 until setters fill them.
     */
    public MeasExtraInfo() {
    }

    /**
     * Reads five strings then one int, mirroring writeToParcel; reordering one side only would
     * hand values to the wrong fields.
     */
    private MeasExtraInfo(Parcel in) {
        mUserName = in.readString();
        mMeasAim = in.readString();
        mMeterName = in.readString();
        mMeasPointName = in.readString();
        mDepartment = in.readString();
        mRoadType = in.readInt();
    }

    public static final Creator<MeasExtraInfo> CREATOR = new Creator<MeasExtraInfo>() {
        @Override
        public MeasExtraInfo createFromParcel(Parcel in) {
            return new MeasExtraInfo(in);
        }

        @Override
        public MeasExtraInfo[] newArray(int size) {
            return new MeasExtraInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUserName);
        dest.writeString(mMeasAim);
        dest.writeString(mMeterName);
        dest.writeString(mMeasPointName);
        dest.writeString(mDepartment);
        dest.writeInt(mRoadType);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getMeasAim() {
        return mMeasAim;
    }

    public void setMeasAim(String measAim) {
        mMeasAim = measAim;
    }

    public String getMeterName() {
        return mMeterName;
    }

    public void setMeterName(String meterName) {
        mMeterName = meterName;
    }

    public String getMeasPointName() {
        return mMeasPointName;
    }

    public void setMeasPointName(String measPointName) {
        mMeasPointName = measPointName;
    }

    public String getDepartment() {
        return mDepartment;
    }

    public void setDepartment(String department) {
        mDepartment = department;
    }

    public int getRoadType() {
        return mRoadType;
    }

    public void setRoadType(int roadType) {
        mRoadType = roadType;
    }
}
