/*
 * Abstract base for a measurement item: subclasses supply integer lists for data names, units and
 * dots, and an integer item name.
 */
package cn.dorrerio.cd96.bin;

import java.util.List;

public abstract class MeasItem {
    int mMeasItemModeInt;

    MeasItem(int measItemModeInt) {
        mMeasItemModeInt = measItemModeInt;
    }

    public abstract List<Integer> getMeasDataNameList();

    public abstract List<Integer> getMeasDataUnitList();

    public abstract List<Integer> getMeasDataDotList();

    public abstract int getMeasItemName();

}
