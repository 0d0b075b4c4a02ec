package cn.dorrerio.cd96.bin;

import java.util.UUID;

public class MeasAim {
    private UUID mID;
    private String mName;           //测量目的名称
    private int mPosition;          //位置

    public MeasAim() {
        this(UUID.randomUUID());
    }

    public MeasAim(UUID id) {
        mID = id;
    }

    public UUID getUUID() {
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
