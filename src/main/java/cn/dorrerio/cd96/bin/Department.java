package cn.dorrerio.cd96.bin;

import java.util.UUID;

public class Department {
    private UUID mID;
    private String mName;           //部门名称
    private int mPosition;          //位置

    public Department() {
        this(UUID.randomUUID());
    }

    public Department(UUID id) {
        mID = id;
    }

    public UUID getId() {
        return mID;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }
}
