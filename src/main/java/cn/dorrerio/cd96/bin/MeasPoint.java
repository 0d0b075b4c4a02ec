/*
 * Describes a measurement point with a UUID, name, description, level and position, each readable
 * and settable.
 */
package cn.dorrerio.cd96.bin;

import java.util.UUID;

public class MeasPoint {

    private UUID mID;
    private String mName;               //测量点名称
    private String mInfo;           //描述
    private int nLeve;              //层级
    private int mPosition;          //位置

    /**
     * Assigns a random UUID and sets level and position to 0; name and info stay null until set.
     * The UUID constructor keeps an existing identity instead.
     */
    public MeasPoint() {
        this(UUID.randomUUID());
        nLeve=0;
        mPosition=0;
    }

    public MeasPoint(UUID pointID) {
        mID = pointID;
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

    public String getInfo() {
        return mInfo;
    }

    public void setInfo(String info) {
        mInfo = info;
    }

    public int getnLeve() {
        return nLeve;
    }

    public void setnLeve(int nLeve) {
        this.nLeve = nLeve;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }
}
