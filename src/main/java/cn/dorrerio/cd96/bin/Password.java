package cn.dorrerio.cd96.bin;

import java.util.UUID;

public class Password {
    private UUID mID;
    private String mPassword;       //删除密码

    public Password() {
        mID = UUID.randomUUID();
    }

    public UUID getId() {
        return mID;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }
}
