package cn.dorrerio.cd96.bin;

import java.util.UUID;

public class User {
    private UUID mID;
    private String mDepartmentId;   //所属部门
    private String mName;           //用户名称
    private String mType;           //用户类型
    private int mPosition;          //位置

    public User() {
        this(UUID.randomUUID());
    }

    public User(UUID id) {
        mID = id;
    }

    public UUID getId() {
        return mID;
    }

    public String getDepartmentId() {
        return mDepartmentId;
    }

    public void setDepartmentId(String departmentId) {
        mDepartmentId = departmentId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }
}
