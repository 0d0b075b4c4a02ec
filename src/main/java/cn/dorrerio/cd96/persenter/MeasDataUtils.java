/*
 * Picks printf-style precision patterns and unit string resource ids from a value's magnitude, for
 * the measurement rows built in MeasDataCombin.
 */
package cn.dorrerio.cd96.persenter;

import cn.dorrerio.cd96.R;

public class MeasDataUtils {
    /**
     * Works on magnitude on both sides of zero: under 10 gives three decimals, under 100 two,
     * otherwise one, so -50 yields "%.2f".
     */
    public String getMeasDataDot(float data){
        String mdatadot;
        if(data >= 0) {
            /* 根据数据获取小数点位数 */
            if (data < 10) {
                mdatadot = "%.3f";
            } else if(data < 100) {
                mdatadot = "%.2f";
            } else {
                mdatadot = "%.1f";
            }
        } else {
            if(data > -10) {
                mdatadot = "%.3f";
            } else if(data > -100) {
                mdatadot = "%.2f";
            } else {
                mdatadot = "%.1f";
            }
        }

        return mdatadot;
    }

    /**
     * There is no negative branch, so every negative value gets "%.3f".
     */
    public String getResiMeasDataDot(float data){
        String mdatadot;
        /* 根据数据获取小数点位数 */
        if(data < 10) {
            mdatadot = "%.3f";
        } else if(data < 100) {
            mdatadot = "%.2f";
        } else {
            mdatadot = "%.1f";
        }
        return mdatadot;
    }

    /**
     * Boundaries sit at 0.001, 1 and 1000, and each boundary value itself belongs to the larger
     * unit.
     */
    public int getResiMeasdataUnit(float data){
        int unit;
        /* 根据数据获取电阻单位 */
        if(data < 0.001) {
            unit = R.string.measdata_unit_resi_mi;
        } else if(data < 1) {
            unit = R.string.measdata_unit_resi_m;
        } else if(data < 1000){
            unit = R.string.measdata_unit_resi;
        } else {
            unit = R.string.measdata_unit_resi_k;
        }

        return unit;
    }

    /**
     * Values below 1, negatives included, select the measdata_unit_volt_mv resource.
     */
    public int getResiVoltMeasdataUnit(float data){
        int unit;
        /* 根据数据获取电压单位 */
        if(data < 1) {
            unit = R.string.measdata_unit_volt_mv;
        } else{
            unit = R.string.measdata_unit_volt;
        }
        return unit;
    }

    /**
     * Uses the same split as the voltage case: values below 1 select the measdata_unit_curr_ma
     * resource.
     */
    public int getResiCurrMeasdataUnit(float data){
        int unit;
        /* 根据数据获取电流单位 */
        if(data < 1) {
            unit = R.string.measdata_unit_curr_ma;
        } else{
            unit = R.string.measdata_unit_curr;
        }
        return unit;
    }
}
