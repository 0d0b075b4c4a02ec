/*
 * Holds the settings for analysing one measurement value: which data index to use, an integer
 * method code, up to three user values kept as strings and a standard frequency. It implements
 * Parcelable so it can be written into an Android Parcel and rebuilt through CREATOR. The getters
 * and setters read and change the fields with no checks.
 */
package cn.dorrerio.cd96.bin;

import android.os.Parcel;
import android.os.Parcelable;

public class AnalysisField implements Parcelable {

    private int mMeasDataIndex;
    private int mAnalysisMethod;            //分析方法
    private String mstdValue1;                //用户量值1
    private String mstdValue2;                //用户量值2  如果有的话
    private String mstdValue3;                //用户量值3  如果有的话
    private float mStdFreq;                //标准频率（如：50）

    /**
     * 构造方法
     *
     * @param measDataIndex   第几个测量数据为解析数据，以在一个项目中序号排，以0开始
     * @param analysisMethod  分析方法
     * @param mstdValue1      用户量值1
     * @param mstdValue2      用户量值2，如果有的话
     * @param mstdValue3      用户量值3，如果有的话
     * @param stdFreq         标准频率（如：50）
     */
    public AnalysisField(int measDataIndex, int analysisMethod, String mstdValue1, String mstdValue2, String mstdValue3, float stdFreq) {
        // Values are stored as given: no range check is made on the index or method code, and any
        // of the three strings may be null.
        mMeasDataIndex = measDataIndex;
        mAnalysisMethod = analysisMethod;
        this.mstdValue1 = mstdValue1;
        this.mstdValue2 = mstdValue2;
        this.mstdValue3 = mstdValue3;
        mStdFreq = stdFreq;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: two ints, three strings, one
     * float. Changing the order on one side without the other shifts every later read into the
     * wrong field.
     */
    private AnalysisField(Parcel in) {
        mMeasDataIndex = in.readInt();
        mAnalysisMethod = in.readInt();
        mstdValue1= in.readString();
        mstdValue2= in.readString();
        mstdValue3= in.readString();
        mStdFreq= in.readFloat();
    }

    /**
     * Android calls createFromParcel to rebuild an instance from a Parcel and newArray to allocate
     * a typed array of the requested size.
     */
    public static final Creator<AnalysisField> CREATOR = new Creator<AnalysisField>() {
        @Override
        public AnalysisField createFromParcel(Parcel in) {
            return new AnalysisField(in);
        }

        @Override
        public AnalysisField[] newArray(int size) {
            return new AnalysisField[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMeasDataIndex);
        dest.writeInt(mAnalysisMethod);
        dest.writeString(mstdValue1);
        dest.writeString(mstdValue2);
        dest.writeString(mstdValue3);
        dest.writeFloat(mStdFreq);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getMeasDataIndex() {
        return mMeasDataIndex;
    }

    public void setMeasDataIndex(int measDataIndex) {
        mMeasDataIndex = measDataIndex;
    }

    public String getMstdValue1() {
        return mstdValue1;
    }

    public void setMstdValue1(String mstdValue1) {
        this.mstdValue1 = mstdValue1;
    }

    public String getMstdValue2() {
        return mstdValue2;
    }

    public void setMstdValue2(String mstdValue2) {
        this.mstdValue2 = mstdValue2;
    }

    public String getMstdValue3() {
        return mstdValue3;
    }

    public void setMstdValue3(String mstdValue3) {
        this.mstdValue3 = mstdValue3;
    }

    public int getAnalysisMethod() {
        return mAnalysisMethod;
    }

    public void setAnalysisMethod(int analysisMethod) {
        mAnalysisMethod = analysisMethod;
    }

    public float getStdFreq() {
        return mStdFreq;
    }

    public void setStdFreq(float stdFreq) {
        mStdFreq = stdFreq;
    }
}
