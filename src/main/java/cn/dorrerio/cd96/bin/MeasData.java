/*
 * Represents one measurement record: identity, timestamp, item code, mode, count, descriptive
 * strings and the measured values. The values are kept twice, as a List<Float> and as a JSON array
 * string, and each of the two setters rebuilds the other form so they stay in step; the private
 * helpers do the conversion with org.json. The data count is a separate field that neither setter
 * changes.
 */
package cn.dorrerio.cd96.bin;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class MeasData {
    private UUID mUUID;
    private long mMeasDate;
    private int mMeasItemCode;
    private String mMeasDataString;
    private int mMeasMode;
    private int mMeasDataCount;
    private List<Float> mMeasDataList;
    private String mMeasPoint;
    private String mUserMeter;
    private String mMeasAim;
    private String mMeasUser;
    private String mDepartment;

    /**
     * Gives a random UUID and the current time in milliseconds since the epoch; the UUID
     * constructor leaves the date at 0.
     */
    public MeasData() {
        this(UUID.randomUUID());
        mMeasDate = new Date().getTime();
    }

    public MeasData(UUID ID) {
        mUUID = ID;
    }

    public UUID getUUID() {
        return mUUID;
    }

    public long getMeasDate() {
        return mMeasDate;
    }

    public void setMeasDate(long measDate) {
        mMeasDate = measDate;
    }

    public int getMeasItemCode() {
        return mMeasItemCode;
    }

    public void setMeasItemCode(int measItemCode) {
        mMeasItemCode = measItemCode;
    }

    public String getMeasDataString() {
        return mMeasDataString;
    }

    /**
     * Replacing the string reparses it, so getMeasDataList returns the new values; malformed JSON
     * gives a list holding only the elements read before the error.
     */
    public void setMeasDataString(String measDataString) {
        mMeasDataString = measDataString;
        mMeasDataList=getMeasDataListFromJson(mMeasDataString);
    }

    public int getMeasMode() {
        return mMeasMode;
    }

    public void setMeasMode(int measMode) {
        mMeasMode = measMode;
    }

    public int getMeasDataCount() {
        return mMeasDataCount;
    }

    public void setMeasDataCount(int measDataCount) {
        mMeasDataCount = measDataCount;
    }

    public List<Float> getMeasDataList() {
        return mMeasDataList;
    }

    /**
     * Must not be null, because the JSON string is rebuilt from it at once. The list is kept by
     * reference, so later edits to the caller's list do not update the stored string.
     */
    public void setMeasDataList(List<Float> measDataList) {
        mMeasDataList = measDataList;
        mMeasDataString=getMeasDataJsonString();
    }

    //编写List对象转化为Json字符串
    private String getMeasDataJsonString(){
        JSONArray jsonArray = new JSONArray();
        int sizeList=mMeasDataList.size();
        for (int i=0;i<sizeList;i++){
            try {
                jsonArray.put(i,mMeasDataList.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray.toString();
    }

    //从json字符串转换为List对象
    private List<Float> getMeasDataListFromJson(String jsonString) {
        List<Float> measDataList=new ArrayList<>();
        try {
            JSONArray jsonArray=new JSONArray(jsonString);
            int nlen=jsonArray.length();
            for (int i=0;i<nlen;i++){
                double data=jsonArray.getDouble(i);
                measDataList.add(i,(float)data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return measDataList;
    }

    public String getMeasPoint() {
        return mMeasPoint;
    }

    public void setMeasPoint(String measPoint) {
        mMeasPoint = measPoint;
    }

    public String getUserMeter() {
        return mUserMeter;
    }

    public void setUserMeter(String userMeter) {
        mUserMeter = userMeter;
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

    public String getDepartment() {
        return mDepartment;
    }

    public void setDepartment(String department) {
        mDepartment = department;
    }
}
