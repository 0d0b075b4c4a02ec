/*
 * Turns a numeric item code and a mode into a MeasItem that describes one measurement item
 * entirely as Android string resource ids: a title id plus three parallel lists of reading names,
 * dot resources and unit resources. getMeasItem picks the concrete inner class by code and hands
 * it the mode. Each list getter builds a fresh ArrayList on every call, often choosing the _volt
 * or _curr resources by whether mMeasItemModeInt is 0. Abstract inner bases hold the lists that a
 * group of items share, so most concrete items only add a title id.
 */
package cn.dorrerio.cd96.bin;

import cn.dorrerio.cd96.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Codes 0 through 29 each map to a distinct concrete inner class. The classes are private, so
 * callers only ever see them through the MeasItem type returned by getMeasItem. Every inner class
 * is non-static, so each instance it creates keeps a reference to the MeasItems object that built
 * it.
 */
public final class MeasItems {

    /**
     * Selects which concrete item getMeasItem builds. It is read only by the switch in
     * getMeasItem. Within this class it is set only in the constructor.
     */
    private int measItemCode;
    /**
     * Passed unchanged to every item constructor. In the list getters a value of 0 selects voltage
     * resources, and any other value, including negatives, selects current resources.
     */
    private int measMode;

    /**
     * Stores both values without range checks. An unknown code is not rejected here; it only shows
     * up later as a null result from getMeasItem.
     */
    public MeasItems(int measItemCode, int measMode) {
        this.measItemCode = measItemCode;
        this.measMode = measMode;
    }

    /**
     * Builds a new item on every call, so two calls never return the same instance. The result
     * depends only on the two stored fields. Any code outside 0 to 29 falls to the default branch
     * and yields null, so callers must check for null before using it.
     */
    public MeasItem getMeasItem() {
        MeasItem measItem = null;
        switch (measItemCode) {
            // 电压电流测试
            case 0:
                measItem = new MeasItemAcDc(measMode);
                break;
            case 1:
                measItem = new MeasItemGnYp(measMode);
                break;
            case 2:
                measItem = new MeasItemGnYpDis(measMode);
                break;
            case 3:
                measItem = new MeasItemZpw2000S1700(measMode);
                break;
            case 4:
                measItem = new MeasItemZpw2000S2300(measMode);
                break;
            case 5:
                measItem = new MeasItemZpw2000S2000(measMode);
                break;
            case 6:
                measItem = new MeasItemZpw2000S2600(measMode);
                break;
            case 7:
                measItem = new MeasItemZpw2000S4(measMode);
                break;
            case 8:
                measItem = new MeasItemZpw2000Dis(measMode);
                break;
            case 9:
                measItem = new MeasItem2550_volt(measMode);
                break;
            case 10:
                measItem = new MeasItemZpw2000S1700S2300(measMode);
                break;
            case 11:
                measItem = new MeasItemZpw2000S2000S2600(measMode);
                break;
            case 12:
                measItem = new MeasItemZpw2000S1700S2000(measMode);
                break;
            case 13:
                measItem = new MeasItemZpw2000S2300S2600(measMode);
                break;
            // 电容测试
            case 14:
                measItem = new MeasItemCapa(measMode);
                break;
            case 15:
                measItem = new MeasItemPinZk(measMode);
                break;
            case 16:
                measItem = new MeasItemTxZk(measMode);
                break;
            case 17:
                measItem = new MeasItemXqZk(measMode);
                break;
            case 18:
                measItem = new MeasItemSubLineZk(measMode);
                break;
            case 19:
                measItem = new MeasItemPZk(measMode);
                break;
            case 20:
                measItem = new MeasItemRailZk(measMode);
                break;
            case 21:
                measItem = new MeasItemSz(measMode);
                break;
            case 22:
                measItem = new MeasItem25Phase(measMode);
                break;
            case 23:
                measItem = new MeasItem50Phase(measMode);
                break;
            case 24:
                measItem = new MeasItem25JljsLight(measMode);
                break;
            case 25:
                measItem = new MeasItem25JljsTime(measMode);
                break;
            case 26:
                measItem = new MeasItem50JljsLight(measMode);
                break;
            case 27:
                measItem = new MeasItem50JljsTime(measMode);
                break;
            case 28:
                measItem = new MeasItemMc(measMode);
                break;
            case 29:
                measItem = new MeasItemZpw2000GcSz(measMode);
                break;
            // An unmatched code leaves measItem at its initial null, and no exception is thrown.
            default:
                break;
        }
        // For example, code 11 with mode 1 returns a MeasItemZpw2000S2000S2600. Its name list then
        // holds six current/freq/lowf entries for the 2000 and 2600 groups.
        return measItem;
    }

    /**
     * Reached through code 29, the last code the switch handles. It ignores the mode entirely: all
     * three lists have three entries whatever mMeasItemModeInt holds.
     */
    private final class MeasItemZpw2000GcSz extends MeasItem {

        MeasItemZpw2000GcSz(int measItemModeInt) {
            super(measItemModeInt);
        }

        @Override
        public int getMeasItemName() {
            return R.string.measitem_zpw2000a_gc_sz;
        }

        /**
         * Index 0 uses the plural freqs name, and the unit list pairs it with measdata_unit_null.
         * Entry 2 uses the same sz name resource as MeasItemSz.
         */
        @Override
        public List<Integer> getMeasDataNameList() {
            List<Integer> list = new ArrayList<>();
            list.add(0, R.string.measdata_name_comm_freqs);
            list.add(1, R.string.measdata_name_comm_volt);
            list.add(2, R.string.measdata_name_comm_sz);
            return list;
        }

        /**
         * Uses the ffreq dot resource at index 0, the same one that MeasItemZk and MeasItemCapa
         * put first.
         */
        @Override
        public List<Integer> getMeasDataDotList() {
            List<Integer> list = new ArrayList<>();
            list.add(0, R.string.measdata_dot_ffreq);
            list.add(1, R.string.measdata_dot_unsure);
            list.add(2, R.string.measdata_dot_sz);
            return list;
        }

        /**
         * The three entries line up by index with the name list: null unit, volt unit, sz unit.
         */
        @Override
        public List<Integer> getMeasDataUnitList() {
            List<Integer> list = new ArrayList<>();
            list.add(0, R.string.measdata_unit_null);
            list.add(1, R.string.measdata_unit_volt);
            list.add(2, R.string.measdata_unit_sz);
            return list;
        }
    }

    /**
     * Built for code 28. It returns six readings in both modes. Only indices 0, 1 and 3 switch
     * between the voltage and current resources.
     */
    private final class MeasItemMc extends MeasItem {

        MeasItemMc(int measItemModeInt) {
            super(measItemModeInt);
        }

        @Override
        public int getMeasItemName() {
            return R.string.measitem_mc;
        }

        /**
         * Indices are inserted in ascending order, so list.add(index, …) behaves like a plain
         * append. Adding an index beyond the current size would throw IndexOutOfBoundsException,
         * which is why the mode branches and the fixed entries alternate rather than being
         * grouped.
         */
        @Override
        public List<Integer> getMeasDataNameList() {
            List<Integer> list = new ArrayList<>();
            // The first mode check fills indices 0 and 1. Index 2 must be added before the second
            // check can place index 3.
            if (mMeasItemModeInt == 0) {
                list.add(0, R.string.measdata_name_mc_h_volt);
                list.add(1, R.string.measdata_name_mc_t_volt);
            } else {
                list.add(0, R.string.measdata_name_mc_h_curr);
                list.add(1, R.string.measdata_name_mc_t_curr);
            }
            // Index 2 is the one frequency entry that uses the mc_freq name, and the dot list
            // pairs it with mc_freq as well.
            list.add(2, R.string.measdata_name_mc_freq);
            // Repeats the mode test so that index 3 follows the same voltage/current choice as
            // indices 0 and 1.
            if (mMeasItemModeInt == 0) {
                list.add(3, R.string.measdata_name_yp_volt);
            } else {
                list.add(3, R.string.measdata_name_yp_curr);
            }
            list.add(4, R.string.measdata_name_yp_freq);
            list.add(5, R.string.measdata_name_yp_lowf);
            return list;
        }

        /**
         * Entries are the same in both modes. Only the name and unit lists depend on
         * mMeasItemModeInt.
         */
        @Override
        public List<Integer> getMeasDataDotList() {
            List<Integer> list = new ArrayList<>();
            list.add(0, R.string.measdata_dot_unsure);
            list.add(1, R.string.measdata_dot_unsure);
            list.add(2, R.string.measdata_dot_mc_freq);
            list.add(3, R.string.measdata_dot_unsure);
            list.add(4, R.string.measdata_dot_freq);
            list.add(5, R.string.measdata_dot_lowf);
            return list;
        }

        /**
         * Mirrors the name list's mode branches. With mode 0 the list is volt, volt, freq, volt,
         * freq, freq; with any other mode the three volt entries become curr.
         */
        @Override
        public List<Integer> getMeasDataUnitList() {
            List<Integer> list = new ArrayList<>();
            if (mMeasItemModeInt == 0) {
                list.add(0, R.string.measdata_unit_volt);
                list.add(1, R.string.measdata_unit_volt);
            } else {
                list.add(0, R.string.measdata_unit_curr);
                list.add(1, R.string.measdata_unit_curr);
            }
            list.add(2, R.string.measdata_unit_freq);
            if (mMeasItemModeInt == 0) {
                list.add(3, R.string.measdata_unit_volt);
            } else {
                list.add(3, R.string.measdata_unit_curr);
            }
            list.add(4, R.string.measdata_unit_freq);
            list.add(5, R.string.measdata_unit_freq);
            return list;
        }
    }

    /**
     * Reached through code 27. Only the title differs from MeasItem25JljsTime; all three lists
     * come from MeasItemJljsTime.
     */
    private final class MeasItem50JljsTime extends MeasItemJljsTime {

        MeasItem50JljsTime(int measItemModeInt) {
            super(measItemModeInt);
        }

        @Override
        public int getMeasItemName() {
            return R.string.measitem_50_jljs_time;
        }
    }

    /**
     * Reached through code 26. It shares every list with MeasItem25JljsLight through
     * MeasItemJljsLight.
     */
    private final class MeasItem50JljsLight extends MeasItemJljsLight {

        MeasItem50JljsLight(int measItemModeInt) {
            super(measItemModeInt);
        }

        @Override
        public int getMeasItemName() {
            return R.string.measitem_50_jljs_light;
        }
    }

    /**
     * Reached through code 25. It differs from MeasItem50JljsTime only in its title id.
     */
    private final class MeasItem25JljsTime extends MeasItemJljsTime {

        MeasItem25JljsTime(int measItemModeInt) {
            super(measItemModeInt);
        }

        @Override
        public int getMeasItemName() {
            return R.string.measitem_25_jljs_time;
        }
    }

    /**
     * Reached through code 24. It inherits the mode-dependent first entry from MeasItemJljsLight.
     */
    private final class MeasItem25JljsLight extends MeasItemJljsLight {

        MeasItem25JljsLight(int measItemModeInt) {
            super(measItemModeInt);
        }

        @Override
        public int getMeasItemName() {
            return R.string.measitem_25_jljs_light;
        }
    }

    /**
     * Shared base for the two time items. It produces seven readings, a cycle name followed by t1
     * through t6. None of its lists read mMeasItemModeInt.
     */
    private abstract class MeasItemJljsTime extends MeasItem {

        MeasItemJljsTime(int measItemModeInt) {
            super(measItemModeInt);
        }

        /**
         * Seven entries at indices 0 to 6. The dot and unit loops below are hard-coded to 7, so
         * adding or removing a name here would break the index alignment unless both loops change
         * too.
         */
        @Override
        public List<Integer> getMeasDataNameList() {
            List<Integer> list = new ArrayList<>();
            list.add(0, R.string.measdata_name_jljs_cycle);
            list.add(1, R.string.measdata_name_jljs_t1);
            list.add(2, R.string.measdata_name_jljs_t2);
            list.add(3, R.string.measdata_name_jljs_t3);
            list.add(4, R.string.measdata_name_jljs_t4);
            list.add(5, R.string.measdata_name_jljs_t5);
            list.add(6, R.string.measdata_name_jljs_t6);
            return list;
        }

        /**
         * Every index gets the same jljs_time dot resource.
         */
        @Override
        public List<Integer> getMeasDataDotList() {
            List<Integer> list = new ArrayList<>();
            // The bound 7 matches the seven names. On each pass i equals the current size, so the
            // indexed add appends.
            for (int i = 0; i < 7; i++) {
                list.add(i, R.string.measdata_dot_jljs_time);
            }
            return list;
        }

        /**
         * Each of the seven readings gets the millisecond time unit.
         */
        @Override
        public List<Integer> getMeasDataUnitList() {
            List<Integer> list = new ArrayList<>();
            for (int i = 0; i < 7; i++) {
                list.add(i, R.string.measdata_unit_time_ms);
            }
            return list;
        }
    }

    /**
     * Shared base for the two light items. Index 0 switches between voltage and current by mode;
     * indices 1 to 3 are fixed.
     */
    private abstract class MeasItemJljsLight extends MeasItem {

        MeasItemJljsLight(int measItemModeInt) {
            super(measItemModeInt);
        }

        /**
         * Four entries in both modes. Only index 0 depends on mMeasItemModeInt.
         */
        @Override
        public List<Integer> getMeasDataNameList() {
            List<Integer> list = new ArrayList<>();
            if (mMeasItemModeInt == 0) {
                list.add(0, R.string.measdata_name_comm_volt);
            } else {
                list.add(0, R.string.measdata_name_comm_curr);
            }
            list.add(1, R.string.measdata_name_comm_freq);
            list.add(2, R.string.measdata_name_jljs_light);
            list.add(3, R.string.measdata_name_jljs_long);
            return list;
        }

        /**
         * No mode check is needed because the dot for index 0 is the unsure resource either way.
         */
        @Override
        public List<Integer> getMeasDataDotList() {
            List<Integer> list = new ArrayList<>();
            list.add(0, R.string.measdata_dot_unsure);
            list.add(1, R.string.measdata_dot_freq);
            list.add(2, R.string.measdata_dot_unsure);
            list.add(3, R.string.measdata_dot_unsure);
            return list;
        }

        /**
         * Indices 2 and 3 use measdata_unit_null, lining up with the light and long names. Index 0
         * follows the mode, for example curr when the mode is 1.
         */
        @Override
        public List<Integer> getMeasDataUnitList() {
            List<Integer> list = new ArrayList<>();
            if (mMeasItemModeInt == 0) {
                list.add(0, R.string.measdata_unit_volt);
            } else {
                list.add(0, R.string.measdata_unit_curr);
            }
            list.add(1, R.string.measdata_unit_freq);
            list.add(2, R.string.measdata_unit_null);
            list.add(3, R.string.measdata_unit_null);
            return list;
        }
    }

    /**
     * Reached through code 23. Its lists come from MeasItemPhase.
     */
    private final class MeasItem50Phase extends MeasItemPhase {

        MeasItem50Phase(int measItemModeInt) {
            super(measItemModeInt);
        }

        @Override
        public int getMeasItemName() {
            return R.string.measitem_50_phase;
        }
    }

    /**
     * Reached through code 22. It differs from MeasItem50Phase only in its title.
     */
    private final class MeasItem25Phase extends MeasItemPhase {

        MeasItem25Phase(int measItemModeInt) {
            super(measItemModeInt);
        }

        @Override
        public int getMeasItemName() {
            return R.string.measitem_25_phase;
        }
    }

    /**
     * Shared base for both phase items. Its lists never read mMeasItemModeInt, so indices 0 and 1
     * stay volt even when the mode is nonzero.
     */
    private abstract class MeasItemPhase extends MeasItem {

        MeasItemPhase(int measItemModeInt) {
            super(measItemModeInt);
        }

        /**
         * The entries run left volt, right volt, left freq, phase; no right-side frequency name is
         * included.
         */
        @Override
        public List<Integer> getMeasDataNameList() {
            List<Integer> list = new ArrayList<>();
            list.add(0, R.string.measdata_name_phase_l_volt);
            list.add(1, R.string.measdata_name_phase_r_volt);
            list.add(2, R.string.measdata_name_phase_l_freq);
            list.add(3, R.string.measdata_name_phase_phase);
            return list;
        }

        /**
         * Index 2 uses the sz_phase_freq dot resource, which it shares with index 1 of MeasItemSz.
         */
        @Override
        public List<Integer> getMeasDataDotList() {
            List<Integer> list = new ArrayList<>();
            list.add(0, R.string.measdata_dot_unsure);
            list.add(1, R.string.measdata_dot_unsure);
            list.add(2, R.string.measdata_dot_sz_phase_freq);
            list.add(3, R.string.measdata_dot_phase);
            return list;
        }

        /**
         * The four units line up by index with the names: volt, volt, freq, phase.
         */
        @Override
        public List<Integer> getMeasDataUnitList() {
            List<Integer> list = new ArrayList<>();
            list.add(0, R.string.measdata_unit_volt);
            list.add(1, R.string.measdata_unit_volt);
            list.add(2, R.string.measdata_unit_freq);
            list.add(3, R.string.measdata_unit_phase);
            return list;
        }
    }

    /**
     * Reached through code 21. It gives three fixed readings that do not depend on the mode.
     */
    private final class MeasItemSz extends MeasItem {

        MeasItemSz(int measItemModeInt) {
            super(measItemModeInt);
        }

        @Override
        public int getMeasItemName() {
            return R.string.measitem_sz;
        }

        /**
         * Index 0 always uses the comm_volt name, even for a nonzero mode.
         */
        @Override
        public List<Integer> getMeasDataNameList() {
            List<Integer> list = new ArrayList<>();
            list.add(0, R.string.measdata_name_comm_volt);
            list.add(1, R.string.measdata_name_comm_freq);
            list.add(2, R.string.measdata_name_comm_sz);
            return list;
        }

        /**
         * Its frequency entry uses sz_phase_freq rather than the plain freq dot resource used by
         * most items.
         */
        @Override
        public List<Integer> getMeasDataDotList() {
            List<Integer> list = new ArrayList<>();
            list.add(0, R.string.measdata_dot_unsure);
            list.add(1, R.string.measdata_dot_sz_phase_freq);
            list.add(2, R.string.measdata_dot_sz);
            return list;
        }

        /**
         * Units are volt, freq and sz at indices 0 to 2, matching the names one to one.
         */
        @Override
        public List<Integer> getMeasDataUnitList() {
            List<Integer> list = new ArrayList<>();
            list.add(0, R.string.measdata_unit_volt);
            list.add(1, R.string.measdata_unit_freq);
            list.add(2, R.string.measdata_unit_sz);
            return list;
        }
    }

    /**
     * Reached through code 20. This and the five other …Zk classes below differ only in their
     * title ids.
     */
    private final class MeasItemRailZk extends MeasItemZk {

        MeasItemRailZk(int measItemModeInt) {
            super(measItemModeInt);
        }

        @Override
        public int getMeasItemName() {
            return R.string.measitem_rail_zk;
        }
    }

    /**
     * Reached through code 19. It inherits all lists from MeasItemZk.
     */
    private final class MeasItemPZk extends MeasItemZk {

        MeasItemPZk(int measItemModeInt) {
            super(measItemModeInt);
        }

        @Override
        public int getMeasItemName() {
            return R.string.measitem_p_zk;
        }
    }

    /**
     * Reached through code 18. It inherits all lists from MeasItemZk.
     */
    private final class MeasItemSubLineZk extends MeasItemZk {

        MeasItemSubLineZk(int measItemModeInt) {
            super(measItemModeInt);
        }

        @Override
        public int getMeasItemName() {
            return R.string.measitem_sub_line_zk;
        }
    }

    /**
     * Reached through code 17. It inherits all lists from MeasItemZk.
     */
    private final class MeasItemXqZk extends MeasItemZk {

        MeasItemXqZk(int measItemModeInt) {
            super(measItemModeInt);
        }

        @Override
        public int getMeasItemName() {
            return R.string.measitem_xq_zk;
        }
    }

    /**
     * Reached through code 16. It inherits all lists from MeasItemZk.
     */
    private final class MeasItemTxZk extends MeasItemZk {

        MeasItemTxZk(int measItemModeInt) {
            super(measItemModeInt);
        }

        @Override
        public int getMeasItemName() {
            return R.string.measitem_tx_zk;
        }
    }

    /**
     * Reached through code 15. It inherits all lists from MeasItemZk.
     */
    private final class MeasItemPinZk extends MeasItemZk {

        MeasItemPinZk(int measItemModeInt) {
            super(measItemModeInt);
        }

        @Override
        public int getMeasItemName() {
            return R.string.measitem_pin_zk;
        }
    }

    /**
     * Shared base for codes 15 to 20. It gives seven fixed readings that ignore mMeasItemModeInt.
     */
    private abstract class MeasItemZk extends MeasItem {

        MeasItemZk(int measItemModeInt) {
            super(measItemModeInt);
        }

        /**
         * Indices 1–3 and 4–6 use identical volt, curr and resi name resources. Only their
         * position tells the two groups apart, so reordering entries changes which value each
         * label refers to.
         */
        @Override
        public List<Integer> getMeasDataNameList() {
            List<Integer> list = new ArrayList<>();
            list.add(0, R.string.measdata_name_comm_freqs);
            list.add(1, R.string.measdata_name_comm_volt);
            list.add(2, R.string.measdata_name_comm_curr);
            list.add(3, R.string.measdata_name_comm_resi);
            list.add(4, R.string.measdata_name_comm_volt);
            list.add(5, R.string.measdata_name_comm_curr);
            list.add(6, R.string.measdata_name_comm_resi);
            return list;
        }

        /**
         * Index 0 gets ffreq, the same dot the freqs entry gets in MeasItemCapa and
         * MeasItemZpw2000GcSz. All other indices use unsure.
         */
        @Override
        public List<Integer> getMeasDataDotList() {
            List<Integer> list = new ArrayList<>();
            list.add(0, R.string.measdata_dot_ffreq);
            list.add(1, R.string.measdata_dot_unsure);
            list.add(2, R.string.measdata_dot_unsure);
            list.add(3, R.string.measdata_dot_unsure);
            list.add(4, R.string.measdata_dot_unsure);
            list.add(5, R.string.measdata_dot_unsure);
            list.add(6, R.string.measdata_dot_unsure);
            return list;
        }

        /**
         * The null unit at index 0 pairs with the freqs name. The repeated volt, curr, resi
         * pattern mirrors the name list.
         */
        @Override
        public List<Integer> getMeasDataUnitList() {
            List<Integer> list = new ArrayList<>();
            list.add(0, R.string.measdata_unit_null);
            list.add(1, R.string.measdata_unit_volt);
            list.add(2, R.string.measdata_unit_curr);
            list.add(3, R.string.measdata_unit_resi);
            list.add(4, R.string.measdata_unit_volt);
            list.add(5, R.string.measdata_unit_curr);
            list.add(6, R.string.measdata_unit_resi);
            return list;
        }
    }

    /**
     * Reached through code 14. Its four readings do not depend on the mode.
     */
    private final class MeasItemCapa extends MeasItem {

        MeasItemCapa(int measItemModeInt) {
            super(measItemModeInt);
        }

        @Override
        public int getMeasItemName() {
            return R.string.measitem_capa;
        }

        /**
         * Shares its first three entries with MeasItemZk and replaces the resistance group with a
         * single capacitance entry at index 3.
         */
        @Override
        public List<Integer> getMeasDataNameList() {
            List<Integer> list = new ArrayList<>();
            list.add(0, R.string.measdata_name_comm_freqs);
            list.add(1, R.string.measdata_name_comm_volt);
            list.add(2, R.string.measdata_name_comm_curr);
            list.add(3, R.string.measdata_name_comm_capa);
            return list;
        }

        @Override
        public List<Integer> getMeasDataDotList() {
            List<Integer> list = new ArrayList<>();
            list.add(0, R.string.measdata_dot_ffreq);
            list.add(1, R.string.measdata_dot_unsure);
            list.add(2, R.string.measdata_dot_unsure);
            // The capa dot and the capa unit below both sit at index 3, matching the capa name.
            list.add(3, R.string.measdata_dot_capa);
            return list;
        }

        @Override
        public List<Integer> getMeasDataUnitList() {
            List<Integer> list = new ArrayList<>();
            list.add(0, R.string.measdata_unit_null);
            list.add(1, R.string.measdata_unit_volt);
            list.add(2, R.string.measdata_unit_curr);
            list.add(3, R.string.measdata_unit_capa);
            return list;
        }
    }

    /**
     * Reached through code 13. It supplies its own name list, while the dot and unit lists come
     * from MeasItemZpw2000SS.
     */
    private final class MeasItemZpw2000S2300S2600 extends MeasItemZpw2000SS {

        MeasItemZpw2000S2300S2600(int measItemModeInt) {
            super(measItemModeInt);
        }

        @Override
        public int getMeasItemName() {
            return R.string.measitem_zpw2000_s2300s2600;
        }

        /**
         * Mode 0 yields eight entries and any other mode yields six. The base class's dot and unit
         * lists add indices 6 and 7 under exactly the same mode-0 test, which keeps the three
         * lists the same length.
         */
        @Override
        public List<Integer> getMeasDataNameList() {
            List<Integer> list = new ArrayList<>();
            if (mMeasItemModeInt == 0) {
                list.add(0, R.string.measdata_name_yp_2300_volt);
            } else {
                list.add(0, R.string.measdata_name_yp_2300_curr);
            }
            list.add(1, R.string.measdata_name_yp_2300_freq);
            list.add(2, R.string.measdata_name_yp_2300_lowf);
            if (mMeasItemModeInt == 0) {
                list.add(3, R.string.measdata_name_yp_2600_volt);
            } else {
                list.add(3, R.string.measdata_name_yp_2600_curr);
            }
            list.add(4, R.string.measdata_name_yp_2600_freq);
            list.add(5, R.string.measdata_name_yp_2600_lowf);
            // The 25 and 50 volt entries exist only in mode 0; for current mode the list stops at
            // index 5.
            if (mMeasItemModeInt == 0) {
                list.add(6, R.string.measdata_name_yp_25_volt);
                list.add(7, R.string.measdata_name_yp_50_volt);
            }
            return list;
        }
    }

    /**
     * Reached through code 12. It has the same layout as the other Zpw2000SS items, with the 1700
     * group first and the 2000 group second.
     */
    private final class MeasItemZpw2000S1700S2000 extends MeasItemZpw2000SS {

        MeasItemZpw2000S1700S2000(int measItemModeInt) {
            super(measItemModeInt);
        }

        @Override
        public int getMeasItemName() {
            return R.string.measitem_zpw2000_s1700s2000;
        }

        /**
         * For example, mode 0 gives 1700_volt, 1700_freq, 1700_lowf, 2000_volt, 2000_freq,
         * 2000_lowf, 25_volt, 50_volt.
         */
        @Override
        public List<Integer> getMeasDataNameList() {
            List<Integer> list = new ArrayList<>();
            if (mMeasItemModeInt == 0) {
                list.add(0, R.string.measdata_name_yp_1700_volt);
            } else {
                list.add(0, R.string.measdata_name_yp_1700_curr);
            }
            list.add(1, R.string.measdata_name_yp_1700_freq);
            list.add(2, R.string.measdata_name_yp_1700_lowf);
            if (mMeasItemModeInt == 0) {
                list.add(3, R.string.measdata_name_yp_2000_volt);
            } else {
                list.add(3, R.string.measdata_name_yp_2000_curr);
            }
            list.add(4, R.string.measdata_name_yp_2000_freq);
            list.add(5, R.string.measdata_name_yp_2000_lowf);
            if (mMeasItemModeInt == 0) {
                list.add(6, R.string.measdata_name_yp_25_volt);
                list.add(7, R.string.measdata_name_yp_50_volt);
            }
            return list;
        }
    }

    /**
     * Reached through code 11. The 2000 group fills indices 0–2 and the 2600 group fills indices
     * 3–5.
     */
    private final class MeasItemZpw2000S2000S2600 extends MeasItemZpw2000SS {

        MeasItemZpw2000S2000S2600(int measItemModeInt) {
            super(measItemModeInt);
        }

        @Override
        public int getMeasItemName() {
            return R.string.measitem_zpw2000_s2000s2600;
        }

        /**
         * With mode 1, indices 0 and 3 take the _curr names and the list ends after six entries.
         */
        @Override
        public List<Integer> getMeasDataNameList() {
            List<Integer> list = new ArrayList<>();
            if (mMeasItemModeInt == 0) {
                list.add(0, R.string.measdata_name_yp_2000_volt);
            } else {
                list.add(0, R.string.measdata_name_yp_2000_curr);
            }
            list.add(1, R.string.measdata_name_yp_2000_freq);
            list.add(2, R.string.measdata_name_yp_2000_lowf);
            if (mMeasItemModeInt == 0) {
                list.add(3, R.string.measdata_name_yp_2600_volt);
            } else {
                list.add(3, R.string.measdata_name_yp_2600_curr);
            }
            list.add(4, R.string.measdata_name_yp_2600_freq);
            list.add(5, R.string.measdata_name_yp_2600_lowf);
            if (mMeasItemModeInt == 0) {
                list.add(6, R.string.measdata_name_yp_25_volt);
                list.add(7, R.string.measdata_name_yp_50_volt);
            }
            return list;
        }
    }

    /**
     * Reached through code 10. The 1700 group comes first and the 2300 group second.
     */
    private final class MeasItemZpw2000S1700S2300 extends MeasItemZpw2000SS {

        MeasItemZpw2000S1700S2300(int measItemModeInt) {
            super(measItemModeInt);
        }

        @Override
        public int getMeasItemName() {
            return R.string.measitem_zpw2000_s1700s2300;
        }

        /**
         * Follows the shared six-or-eight-entry layout. Changing the count here without changing
         * MeasItemZpw2000SS would misalign the dot and unit lists.
         */
        @Override
        public List<Integer> getMeasDataNameList() {
            List<Integer> list = new ArrayList<>();
            if (mMeasItemModeInt == 0) {
                list.add(0, R.string.measdata_name_yp_1700_volt);
            } else {
                list.add(0, R.string.measdata_name_yp_1700_curr);
            }
            list.add(1, R.string.measdata_name_yp_1700_freq);
            list.add(2, R.string.measdata_name_yp_1700_lowf);
            if (mMeasItemModeInt == 0) {
                list.add(3, R.string.measdata_name_yp_2300_volt);
            } else {
                list.add(3, R.string.measdata_name_yp_2300_curr);
            }
            list.add(4, R.string.measdata_name_yp_2300_freq);
            list.add(5, R.string.measdata_name_yp_2300_lowf);
            if (mMeasItemModeInt == 0) {
                list.add(6, R.string.measdata_name_yp_25_volt);
                list.add(7, R.string.measdata_name_yp_50_volt);
            }
            return list;
        }
    }

    /**
     * Shared base for codes 10 to 13. It fixes the dot and unit layout of two three-entry groups
     * (level, freq, lowf), plus two extra voltage entries in mode 0. Each subclass must supply a
     * name list with the same shape.
     */
    private abstract class MeasItemZpw2000SS extends MeasItem {

        MeasItemZpw2000SS(int measItemModeInt) {
            super(measItemModeInt);
        }

        /**
         * Indices 0–2 and 3–5 repeat unsure, freq, lowf, so each group's entries line up with
         * their matching name indices.
         */
        @Override
        public List<Integer> getMeasDataDotList() {
            List<Integer> list = new ArrayList<>();
            list.add(0, R.string.measdata_dot_unsure);
            list.add(1, R.string.measdata_dot_freq);
            list.add(2, R.string.measdata_dot_lowf);
            list.add(3, R.string.measdata_dot_unsure);
            list.add(4, R.string.measdata_dot_freq);
            list.add(5, R.string.measdata_dot_lowf);
            // The mode-0 test must stay the same as the one in each subclass's name list, or the
            // list lengths will differ.
            if (mMeasItemModeInt == 0) {
                list.add(6, R.string.measdata_dot_unsure);
                list.add(7, R.string.measdata_dot_unsure);
            }
            return list;
        }

        /**
         * With mode 0 the result is volt, freq, freq, volt, freq, freq, volt, volt. Any other mode
         * gives the first six entries with curr at indices 0 and 3.
         */
        @Override
        public List<Integer> getMeasDataUnitList() {
            List<Integer> list = new ArrayList<>();
            if (mMeasItemModeInt == 0) {
                list.add(0, R.string.measdata_unit_volt);
            } else {
                list.add(0, R.string.measdata_unit_curr);
            }
            list.add(1, R.string.measdata_unit_freq);
            list.add(2, R.string.measdata_unit_freq);
            if (mMeasItemModeInt == 0) {
                list.add(3, R.string.measdata_unit_volt);
            } else {
                list.add(3, R.string.measdata_unit_curr);
            }
            list.add(4, R.string.measdata_unit_freq);
            list.add(5, R.string.measdata_unit_freq);
            // Indices 6 and 7 are always volt because they are only added in mode 0.
            if (mMeasItemModeInt == 0) {
                list.add(6, R.string.measdata_unit_volt);
                list.add(7, R.string.measdata_unit_volt);
            }
            return list;
        }
    }

    /**
     * Reached through code 9. It returns two readings whose names and units both switch by mode.
     */
    private final class MeasItem2550_volt extends MeasItem {

        MeasItem2550_volt(int measItemModeInt) {
            super(measItemModeInt);
        }

        @Override
        public int getMeasItemName() {
            return R.string.measitem_25_50_volt;
        }

        /**
         * Mode 0 gives the 25 and 50 volt names; any other value gives the 25 and 50 curr names.
         */
        @Override
        public List<Integer> getMeasDataNameList() {
            List<Integer> list = new ArrayList<>();
            if (mMeasItemModeInt == 0) {
                list.add(0, R.string.measdata_name_25_volt);
                list.add(1, R.string.measdata_name_50_volt);
            } else {
                list.add(0, R.string.measdata_name_25_curr);
                list.add(1, R.string.measdata_name_50_curr);
            }
            return list;
        }

        /**
         * The dot resources are the same in both modes, so no branch is needed.
         */
        @Override
        public List<Integer> getMeasDataDotList() {
            List<Integer> list = new ArrayList<>();
            list.add(0, R.string.measdata_dot_unsure);
            list.add(1, R.string.measdata_dot_unsure);
            return list;
        }

        @Override
        public List<Integer> getMeasDataUnitList() {
            List<Integer> list = new ArrayList<>();
            if (mMeasItemModeInt == 0) {
                list.add(0, R.string.measdata_unit_volt);
                list.add(1, R.string.measdata_unit_volt);
            } else {
                list.add(0, R.string.measdata_unit_curr);
                list.add(1, R.string.measdata_unit_curr);
            }
            return list;
        }
    }

    /**
     * Reached through code 8. It gives three readings: level, freq and lowf.
     */
    private final class MeasItemZpw2000Dis extends MeasItem {

        MeasItemZpw2000Dis(int measItemModeInt) {
            super(measItemModeInt);
        }

        @Override
        public int getMeasItemName() {
            return R.string.measitem_zpw2000_dis;
        }

        /**
         * Only index 0 depends on the mode. It is a shorter form of the MeasItemYp layout, without
         * the up/down entries.
         */
        @Override
        public List<Integer> getMeasDataNameList() {
            List<Integer> list = new ArrayList<>();
            if (mMeasItemModeInt == 0) {
                list.add(0, R.string.measdata_name_yp_volt);
            } else {
                list.add(0, R.string.measdata_name_yp_curr);
            }
            list.add(1, R.string.measdata_name_yp_freq);
            list.add(2, R.string.measdata_name_yp_lowf);
            return list;
        }

        /**
         * The freq and lowf dots at indices 1 and 2 match the freq and lowf names.
         */
        @Override
        public List<Integer> getMeasDataDotList() {
            List<Integer> list = new ArrayList<>();
            list.add(0, R.string.measdata_dot_unsure);
            list.add(1, R.string.measdata_dot_freq);
            list.add(2, R.string.measdata_dot_lowf);
            return list;
        }

        /**
         * Both frequency-type entries use the freq unit. For mode 1 the list is curr, freq, freq.
         */
        @Override
        public List<Integer> getMeasDataUnitList() {
            List<Integer> list = new ArrayList<>();
            if (mMeasItemModeInt == 0) {
                list.add(0, R.string.measdata_unit_volt);
            } else {
                list.add(0, R.string.measdata_unit_curr);
            }
            list.add(1, R.string.measdata_unit_freq);
            list.add(2, R.string.measdata_unit_freq);
            return list;
        }
    }

    /**
     * Reached through code 7. It gives four level readings and no frequency entries.
     */
    private final class MeasItemZpw2000S4 extends MeasItem {

        MeasItemZpw2000S4(int measItemModeInt) {
            super(measItemModeInt);
        }

        @Override
        public int getMeasItemName() {
            return R.string.measitem_zpw2000_s4;
        }

        /**
         * The order is 1700, 2300, 2000, 2600, which differs from ascending numeric order. Indices
         * follow this order in all three lists.
         */
        @Override
        public List<Integer> getMeasDataNameList() {
            List<Integer> list = new ArrayList<>();
            if (mMeasItemModeInt == 0) {
                list.add(0, R.string.measdata_name_yp_1700_volt);
                list.add(1, R.string.measdata_name_yp_2300_volt);
                list.add(2, R.string.measdata_name_yp_2000_volt);
                list.add(3, R.string.measdata_name_yp_2600_volt);
            } else {
                list.add(0, R.string.measdata_name_yp_1700_curr);
                list.add(1, R.string.measdata_name_yp_2300_curr);
                list.add(2, R.string.measdata_name_yp_2000_curr);
                list.add(3, R.string.measdata_name_yp_2600_curr);
            }
            return list;
        }

        /**
         * All four entries use the unsure dot in both modes.
         */
        @Override
        public List<Integer> getMeasDataDotList() {
            List<Integer> list = new ArrayList<>();
            list.add(0, R.string.measdata_dot_unsure);
            list.add(1, R.string.measdata_dot_unsure);
            list.add(2, R.string.measdata_dot_unsure);
            list.add(3, R.string.measdata_dot_unsure);
            return list;
        }

        /**
         * Builds four identical units chosen by the mode: four volt entries for mode 0, four curr
         * entries otherwise.
         */
        @Override
        public List<Integer> getMeasDataUnitList() {
            List<Integer> list = new ArrayList<>();
            // The bound 4 must match the four names added by getMeasDataNameList.
            for (int i = 0; i < 4; i++) {
                if (mMeasItemModeInt == 0) {
                    list.add(i, R.string.measdata_unit_volt);
                } else {
                    list.add(i, R.string.measdata_unit_curr);
                }
            }
            return list;
        }
    }

    /**
     * Reached through code 6. It differs from the other MeasItemYp items only in its title.
     */
    private final class MeasItemZpw2000S2600 extends MeasItemYp {

        MeasItemZpw2000S2600(int measItemModeInt) {
            super(measItemModeInt);
        }

        @Override
        public int getMeasItemName() {
            return R.string.measitem_zpw2000_s2600;
        }
    }

    /**
     * Reached through code 4. It inherits all lists from MeasItemYp.
     */
    private final class MeasItemZpw2000S2300 extends MeasItemYp {

        MeasItemZpw2000S2300(int measItemModeInt) {
            super(measItemModeInt);
        }

        @Override
        public int getMeasItemName() {
            return R.string.measitem_zpw2000_s2300;
        }
    }

    /**
     * Reached through code 5. It inherits all lists from MeasItemYp.
     */
    private final class MeasItemZpw2000S2000 extends MeasItemYp {

        MeasItemZpw2000S2000(int measItemModeInt) {
            super(measItemModeInt);
        }

        @Override
        public int getMeasItemName() {
            return R.string.measitem_zpw2000_s2000;
        }
    }

    /**
     * Reached through code 3. It inherits all lists from MeasItemYp.
     */
    private final class MeasItemZpw2000S1700 extends MeasItemYp {

        MeasItemZpw2000S1700(int measItemModeInt) {
            super(measItemModeInt);
        }

        @Override
        public int getMeasItemName() {
            return R.string.measitem_zpw2000_s1700;
        }
    }

    /**
     * Reached through code 2. It extends the MeasItemYp layout with two extra voltage entries in
     * mode 0. The list length is nine for mode 0 and seven otherwise.
     */
    private final class MeasItemGnYpDis extends MeasItem {

        MeasItemGnYpDis(int measItemModeInt) {
            super(measItemModeInt);
        }

        @Override
        public int getMeasItemName() {
            return R.string.measitem_gn_yp_dis;
        }

        /**
         * Indices 0–6 match MeasItemYp's names. Indices 7 and 8 (25 and 50 volt) are added only in
         * mode 0.
         */
        @Override
        public List<Integer> getMeasDataNameList() {
            List<Integer> list = new ArrayList<>();
            if (mMeasItemModeInt == 0) {
                list.add(0, R.string.measdata_name_yp_volt);
            } else {
                list.add(0, R.string.measdata_name_yp_curr);
            }
            list.add(1, R.string.measdata_name_yp_freq);
            list.add(2, R.string.measdata_name_yp_up_freq);
            list.add(3, R.string.measdata_name_yp_down_freq);
            list.add(4, R.string.measdata_name_yp_lowf);
            // Both branches fill indices 5 and 6. Only the mode-0 branch continues to 7 and 8,
            // which the dot and unit lists mirror.
            if (mMeasItemModeInt == 0) {
                list.add(5, R.string.measdata_name_yp_up_volt);
                list.add(6, R.string.measdata_name_yp_down_volt);
                list.add(7, R.string.measdata_name_yp_25_volt);
                list.add(8, R.string.measdata_name_yp_50_volt);
            } else {
                list.add(5, R.string.measdata_name_yp_up_curr);
                list.add(6, R.string.measdata_name_yp_down_curr);
            }
            return list;
        }

        /**
         * Unlike MeasItemYp, indices 2 and 3 use side_freq instead of freq.
         */
        @Override
        public List<Integer> getMeasDataDotList() {
            List<Integer> list = new ArrayList<>();
            // Both branches add the same unsure resource at index 0.
            if (mMeasItemModeInt == 0) {
                list.add(0, R.string.measdata_dot_unsure);
            } else {
                list.add(0, R.string.measdata_dot_unsure);
            }
            list.add(1, R.string.measdata_dot_freq);
            list.add(2, R.string.measdata_dot_side_freq);
            list.add(3, R.string.measdata_dot_side_freq);
            list.add(4, R.string.measdata_dot_lowf);
            // Adds four unsure dots for mode 0 and two otherwise, keeping the length equal to the
            // name list.
            if (mMeasItemModeInt == 0) {
                list.add(5, R.string.measdata_dot_unsure);
                list.add(6, R.string.measdata_dot_unsure);
                list.add(7, R.string.measdata_dot_unsure);
                list.add(8, R.string.measdata_dot_unsure);
            } else {
                list.add(5, R.string.measdata_dot_unsure);
                list.add(6, R.string.measdata_dot_unsure);
            }
            return list;
        }

        /**
         * For mode 0 the list is volt, four freq entries, then four volt entries, nine in total.
         * For any other mode it is curr, four freq entries, then two curr entries.
         */
        @Override
        public List<Integer> getMeasDataUnitList() {
            List<Integer> list = new ArrayList<>();
            if (mMeasItemModeInt == 0) {
                list.add(0, R.string.measdata_unit_volt);
            } else {
                list.add(0, R.string.measdata_unit_curr);
            }
            list.add(1, R.string.measdata_unit_freq);
            list.add(2, R.string.measdata_unit_freq);
            list.add(3, R.string.measdata_unit_freq);
            list.add(4, R.string.measdata_unit_freq);
            if (mMeasItemModeInt == 0) {
                list.add(5, R.string.measdata_unit_volt);
                list.add(6, R.string.measdata_unit_volt);
                list.add(7, R.string.measdata_unit_volt);
                list.add(8, R.string.measdata_unit_volt);
            } else {
                list.add(5, R.string.measdata_unit_curr);
                list.add(6, R.string.measdata_unit_curr);
            }
            return list;
        }
    }

    /**
     * Reached through code 1. It takes every list from MeasItemYp and adds only a title.
     */
    private final class MeasItemGnYp extends MeasItemYp {

        MeasItemGnYp(int measItemModeInt) {
            super(measItemModeInt);
        }

        @Override
        public int getMeasItemName() {
            return R.string.measitem_gn_yp;
        }
    }

    /**
     * Shared base for codes 1 and 3 to 6. It gives seven readings in both modes, and indices 0, 5
     * and 6 switch between voltage and current.
     */
    private abstract class MeasItemYp extends MeasItem {

        MeasItemYp(int measItemModeInt) {
            super(measItemModeInt);
        }

        /**
         * The mode test is applied twice, once for index 0 and once for indices 5–6. The entries
         * between them are fixed frequency names.
         */
        @Override
        public List<Integer> getMeasDataNameList() {
            List<Integer> list = new ArrayList<>();
            if (mMeasItemModeInt == 0) {
                list.add(0, R.string.measdata_name_yp_volt);
            } else {
                list.add(0, R.string.measdata_name_yp_curr);
            }
            list.add(1, R.string.measdata_name_yp_freq);
            list.add(2, R.string.measdata_name_yp_up_freq);
            list.add(3, R.string.measdata_name_yp_down_freq);
            list.add(4, R.string.measdata_name_yp_lowf);
            if (mMeasItemModeInt == 0) {
                list.add(5, R.string.measdata_name_yp_up_volt);
                list.add(6, R.string.measdata_name_yp_down_volt);
            } else {
                list.add(5, R.string.measdata_name_yp_up_curr);
                list.add(6, R.string.measdata_name_yp_down_curr);
            }
            return list;
        }

        /**
         * Indices 1 to 3 all use the freq dot; index 4, the lowf entry, gets lowf.
         */
        @Override
        public List<Integer> getMeasDataDotList() {
            List<Integer> list = new ArrayList<>();
            list.add(0, R.string.measdata_dot_unsure);
            list.add(1, R.string.measdata_dot_freq);
            list.add(2, R.string.measdata_dot_freq);
            list.add(3, R.string.measdata_dot_freq);
            list.add(4, R.string.measdata_dot_lowf);
            list.add(5, R.string.measdata_dot_unsure);
            list.add(6, R.string.measdata_dot_unsure);
            return list;
        }

        /**
         * For mode 0 the list is volt, freq, freq, freq, freq, volt, volt. Any other mode replaces
         * the three volt entries with curr.
         */
        @Override
        public List<Integer> getMeasDataUnitList() {
            List<Integer> list = new ArrayList<>();
            if (mMeasItemModeInt == 0) {
                list.add(0, R.string.measdata_unit_volt);
            } else {
                list.add(0, R.string.measdata_unit_curr);
            }
            list.add(1, R.string.measdata_unit_freq);
            list.add(2, R.string.measdata_unit_freq);
            list.add(3, R.string.measdata_unit_freq);
            list.add(4, R.string.measdata_unit_freq);
            if (mMeasItemModeInt == 0) {
                list.add(5, R.string.measdata_unit_volt);
                list.add(6, R.string.measdata_unit_volt);
            } else {
                list.add(5, R.string.measdata_unit_curr);
                list.add(6, R.string.measdata_unit_curr);
            }
            return list;
        }
    }

    /**
     * Reached through code 0. It gives three readings in mode 0 (AC level, AC freq, DC volt) and
     * two otherwise, since the DC entry is voltage-only.
     */
    private final class MeasItemAcDc extends MeasItem {

        MeasItemAcDc(int measItemModeInt) {
            super(measItemModeInt);
        }

        @Override
        public int getMeasItemName() {
            return R.string.measitem_acdc;
        }

        /**
         * The mode decides the length: three entries for 0 and two for any other value. The dot
         * and unit lists use the same split.
         */
        @Override
        public List<Integer> getMeasDataNameList() {
            List<Integer> list = new ArrayList<>();
            if (mMeasItemModeInt == 0) {
                list.add(0, R.string.measdata_name_ac_volt);
                list.add(1, R.string.measdata_name_ac_freq);
                list.add(2, R.string.measdata_name_dc_volt);
            } else {
                list.add(0, R.string.measdata_name_ac_curr);
                list.add(1, R.string.measdata_name_ac_freq);
            }
            return list;
        }

        /**
         * Index 1 is freq in both branches. Only mode 0 adds the third, unsure entry.
         */
        @Override
        public List<Integer> getMeasDataDotList() {
            List<Integer> list = new ArrayList<>();
            if (mMeasItemModeInt == 0) {
                list.add(0, R.string.measdata_dot_unsure);
                list.add(1, R.string.measdata_dot_freq);
                list.add(2, R.string.measdata_dot_unsure);
            } else {
                list.add(0, R.string.measdata_dot_unsure);
                list.add(1, R.string.measdata_dot_freq);
            }
            return list;
        }

        /**
         * For example, mode 0 gives volt, freq, volt and mode 2 gives curr, freq.
         */
        @Override
        public List<Integer> getMeasDataUnitList() {
            List<Integer> list = new ArrayList<>();
            if (mMeasItemModeInt == 0) {
                list.add(0, R.string.measdata_unit_volt);
                list.add(1, R.string.measdata_unit_freq);
                list.add(2, R.string.measdata_unit_volt);
            } else {
                list.add(0, R.string.measdata_unit_curr);
                list.add(1, R.string.measdata_unit_freq);
            }
            return list;
        }
    }
}
