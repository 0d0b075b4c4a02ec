/*
 * Holds a login's identity and context: a UUID plus user, department, measurement aim and
 * measurement point strings, read and changed through plain getters and setters.
 */
package cn.dorrerio.cd96.bin;

import java.util.UUID;

public class LoginInfo {
    private UUID mUUID;
    private String mUser;
    private String mDepartment;
    private String mMeasAim;
    private String mMeasPoint;

    /**
     * Chains to the UUID constructor with a random UUID, then sets all four strings to empty; the
     * UUID constructor alone leaves them null.
     */
    public LoginInfo() {
        this(UUID.randomUUID());
        mDepartment = "";
        mUser = "";
        mMeasAim = "";
        mMeasPoint = "";
    }

    public LoginInfo(UUID UUID) {
        mUUID = UUID;
    }

    public UUID getUUID() {
        return mUUID;
    }

    public String getUser() {
        return mUser;
    }

    public void setUser(String user) {
        mUser = user;
    }


    public String getDepartment() {
        return mDepartment;
    }

    public void setDepartment(String department) {
        mDepartment = department;
    }

    public String getMeasAim() {
        return mMeasAim;
    }

    public void setMeasAim(String measAim) {
        mMeasAim = measAim;
    }

    public String getMeasPoint() {
        return mMeasPoint;
    }

    public void setMeasPoint(String measPoint) {
        mMeasPoint = measPoint;
    }
}
