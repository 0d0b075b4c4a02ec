/*
 * Turns one stored measurement record into readable text, either as one newline-joined string or
 * as a list with one entry per line. The caller must call setContext and setMeasData first,
 * because both get methods dereference those fields, and a missing call ends in a
 * NullPointerException. Each call looks up the item's descriptor through MeasItems, whose name,
 * unit and precision resource lists run parallel to the record's value list. It formats every
 * value with help from MeasDataUtils. Items 15–20 get auto-ranged units, items 24 and 26 map codes
 * to fixed labels, and only the string form adds a computed row for items 22 and 23.
 */
package cn.dorrerio.cd96.persenter;

import android.content.Context;

import cn.dorrerio.cd96.R;
import cn.dorrerio.cd96.bin.MeasData;
import cn.dorrerio.cd96.bin.MeasItem;
import cn.dorrerio.cd96.bin.MeasItems;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MeasDataCombin {
    private Context mContext;
    private MeasData mMeasData;
    /**
     * Resource id of the item name from the most recent formatting call; it stays 0 until one of
     * the two get methods has run.
     */
    private int mMeasItemName;

    /**
     * Label resources picked by index for items 24 and 26: a value at index 2 in 0..4 selects from
     * JLJS_LIGHT, and a value at index 3 in 0..2 selects from JLJS_CODE. The range checks keep the
     * int cast inside these five and three entries.
     */
    private static int[] JLJS_LIGHT = {R.string.jljs_light_null, R.string.jljs_light_L, R.string.jljs_light_U, R.string.jljs_light_UU, R.string.jljs_light_HU};
    private static int[] JLJS_CODE = {R.string.jljs_code_null, R.string.jljs_code_long, R.string.jljs_code_short};

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setMeasData(MeasData MeasData) {
        this.mMeasData = MeasData;
    }

    /**
     * 组合测量数据
     * Historyflag 为 1 时额外组合用电单位、所属科室、测量人员和测量环境
     */
    public String getMeasDataString(int Historyflag) {
        String dataString = "";
        String newLine = "\n";
        // The pattern pads minutes and seconds to two digits but leaves months, days and hours
        // unpadded.
        SimpleDateFormat sdf = new SimpleDateFormat("y-M-d H:mm:ss");

        // The descriptor's name, unit and precision lists are read with the same index i as the
        // value list, so each needs an entry for every index below getMeasDataCount or get(i)
        // throws.
        MeasItems measItems = new MeasItems(mMeasData.getMeasItemCode(),mMeasData.getMeasMode());
        MeasItem measItemData = measItems.getMeasItem();
        mMeasItemName = measItemData.getMeasItemName();

        MeasDataUtils measDataUtils = new MeasDataUtils();

        /* 用电单位 */
        if (Historyflag == 1) {
            String useMeter = this.mContext.getString(R.string.receive_info_use_meter);
            dataString += useMeter;
            dataString += mMeasData.getUserMeter();
            dataString += newLine;
        }

        /* 设备名称 */
        String measPoint = this.mContext.getString(R.string.search_title_meas_point);
        dataString += measPoint;
        dataString += mMeasData.getMeasPoint();
        dataString += newLine;

        /* 所属科室 */
        if (Historyflag == 1) {
            String department = this.mContext.getString(R.string.search_title_department);
            dataString += department;
            dataString += mMeasData.getDepartment();
            dataString += newLine;
        }

        /* 测量人员 */
        if (Historyflag == 1) {
            String measUser = this.mContext.getString(R.string.search_title_meas_user);
            dataString += measUser;
            dataString += mMeasData.getMeasUser();
            dataString += newLine;
        }

        /* 测量环境 */
        if (Historyflag == 1) {
            String measAim = this.mContext.getString(R.string.search_title_measai_aim);
            dataString += measAim;
            dataString += mMeasData.getMeasAim();
            dataString += newLine;
        }

        /* 测量时间 */
        String measTime = this.mContext.getString(R.string.search_title_meastime);
        dataString += measTime;
        dataString += sdf.format(mMeasData.getMeasDate());
        dataString += newLine;
        // The second newline leaves a blank line before the item section; each value line below
        // then starts with its own newline instead of ending with one.
        dataString += newLine;

        /* 测量项目 */
        String measItem = this.mContext.getString(R.string.search_title_meas_item);
        dataString += measItem;
        dataString += this.mContext.getString(measItemData.getMeasItemName());

        /* 测量数据 */
        for (int i = 0; i < mMeasData.getMeasDataCount(); i++) {
            /* 测量数据的名称 */
            String measDataName = this.mContext.getString(measItemData.getMeasDataNameList().get(i));
            measDataName += "：";

            /* 测量数据的单位 */
            String measDataUnit = this.mContext.getString(measItemData.getMeasDataUnitList().get(i));

            /* 测量数据的值 */
            float fmeasDataValue = mMeasData.getMeasDataList().get(i);
            /* 保留换算前的原始值，用于判断是否超出范围 */
            float fmeasDataSigned = fmeasDataValue;
            /* 测量数据的小数位数 */
            String measDataDot = this.mContext.getString(measItemData.getMeasDataDotList().get(i));
            // A precision resource equal to the measdata_dot_unsure marker means the pattern is
            // chosen from the value itself, e.g. 5.2 gives "%.3f" and 150 gives "%.1f".
            if(measDataDot.equals(this.mContext.getString(R.string.measdata_dot_unsure))) {
                measDataDot = measDataUtils.getMeasDataDot(fmeasDataValue);
            }

            String measData;
            // Values of 10000 or more print as the measdata_unsure text instead of a number;
            // negative values always fall through to normal formatting.
            if (fmeasDataValue >= 10000) {
                measData = this.mContext.getString(R.string.measdata_unsure);
            } else {
                measData = String.format(measDataDot, fmeasDataValue);
            }

            if (mMeasData.getMeasItemCode() == 24 || mMeasData.getMeasItemCode() == 26) {
                if (i == 2 && fmeasDataValue >= 0 && fmeasDataValue <= 4) {
                    // The cast truncates, so 2.0 picks entry 2 and 3.7 picks entry 3; the unit is
                    // blanked because the label replaces the number.
                    measData = this.mContext.getString(JLJS_LIGHT[(int) fmeasDataValue]);
                    measDataUnit = "";
                }
                if (i == 3 && fmeasDataValue >= 0 && fmeasDataValue <= 2) {
                    measData = this.mContext.getString(JLJS_CODE[(int) fmeasDataValue]);
                    measDataUnit = "";
                }
            }

            // Items 15–20 auto-range: the unit is chosen from the raw value, then the value is
            // rescaled to match it and the pattern is recomputed. For example, a voltage of 0.25
            // selects the measdata_unit_volt_mv resource and becomes 250, formatted with "%.1f" as
            // 250.0.
            if (mMeasData.getMeasItemCode() >= 15 && mMeasData.getMeasItemCode() <= 20) {
                if (i == 1 || i == 4) {
                    measDataUnit = this.mContext.getString(measDataUtils.getResiVoltMeasdataUnit(fmeasDataValue));
                    if (fmeasDataValue < 1) {
                        fmeasDataValue = fmeasDataValue * 1000;
                    }
                    measDataDot = measDataUtils.getMeasDataDot(fmeasDataValue);
                } else if (i == 2 || i == 5) {
                    measDataUnit = this.mContext.getString(measDataUtils.getResiCurrMeasdataUnit(fmeasDataValue));
                    if (fmeasDataValue < 1) {
                        fmeasDataValue = fmeasDataValue * 1000;
                    }
                    measDataDot = measDataUtils.getMeasDataDot(fmeasDataValue);
                } else if (i == 3 || i == 6) {
                    measDataUnit = this.mContext.getString(measDataUtils.getResiMeasdataUnit(fmeasDataValue));
                    // These thresholds must stay identical to those in getResiMeasdataUnit so the
                    // scaled number agrees with the unit label: 0.0005 becomes 500 with "%.1f",
                    // and 2500 becomes 2.5 with "%.3f", printing 2.500.
                    if (fmeasDataValue < 0.001) {
                        fmeasDataValue = fmeasDataValue * 1000000;
                    } else if (fmeasDataValue < 1) {
                        fmeasDataValue = fmeasDataValue * 1000;
                    } else if (fmeasDataValue < 1000) {
                        // Multiplying by 1 leaves values from 1 up to 1000 unchanged in the base
                        // unit.
                        fmeasDataValue = fmeasDataValue * 1;
                    } else {
                        fmeasDataValue = fmeasDataValue / 1000;
                    }
                    measDataDot = measDataUtils.getResiMeasDataDot(fmeasDataValue);
                }
                // The check uses the unscaled copy, since scaling can hide an out-of-range
                // reading: 12000 would shrink to 12 but must still print the unsure text. Indexes
                // outside 1–6 are reformatted here with their earlier pattern, which gives the
                // same text as before.
                if (fmeasDataSigned >= 10000) {
                    measData = this.mContext.getString(R.string.measdata_unsure);
                } else {
                    measData = String.format(measDataDot, fmeasDataValue);
                }
            }

            dataString += newLine;
            dataString += measDataName;
            dataString += measData;
            dataString += " ";
            dataString += measDataUnit;

            /* 接地电阻支持辅助电阻和接地电阻打印 */
            if (mMeasData.getMeasItemCode() >= 15 && mMeasData.getMeasItemCode() <= 20) {
                // Right after the index 3 row, an extra row is appended from index 0's name, unit
                // and precision resource, with 600 added to the stored index 0 value. This row
                // gets no range check.
                if (i == 3) {
                    /* 接地电阻组合出辅助接地电阻 */
                    measDataName = this.mContext.getString(measItemData.getMeasDataNameList().get(0));
                    measDataUnit = this.mContext.getString(measItemData.getMeasDataUnitList().get(0));
                    fmeasDataValue = mMeasData.getMeasDataList().get(0) + 600;
                    measDataDot = this.mContext.getString(measItemData.getMeasDataDotList().get(0));
                    measData = String.format(measDataDot, fmeasDataValue);
                    dataString += newLine;
                    dataString += measDataName;
                    dataString += "：";
                    dataString += measData;
                    dataString += " ";
                    dataString += measDataUnit;
                }
            }

            /* 相位伏安支持相位角+电压值组合计算伏安值打印 */
            if (mMeasData.getMeasItemCode() == 22 || mMeasData.getMeasItemCode() == 23) {
                // Right after the index 1 row, an extra row is computed from the values at index 1
                // and index 3; the index 3 value is taken as degrees and converted to radians.
                if (i == 1) {
                    /* 相位伏安组合出伏安值值 */
                    measDataName = this.mContext.getString(R.string.measdata_name_phase_Vali);

                    float fVgValue = mMeasData.getMeasDataList().get(1);
                    float fPhase = mMeasData.getMeasDataList().get(3);

                    String VgDot = this.mContext.getString(measItemData.getMeasDataDotList().get(1));
                    if (VgDot.equals(this.mContext.getString(R.string.measdata_dot_unsure))) {
                        VgDot = measDataUtils.getMeasDataDot(fVgValue);
                    }
                    String PhaseDot = this.mContext.getString(measItemData.getMeasDataDotList().get(3));
                    if (PhaseDot.equals(this.mContext.getString(R.string.measdata_dot_unsure))) {
                        PhaseDot = measDataUtils.getMeasDataDot(fPhase);
                    }

                    String VgValue = String.format(VgDot, fVgValue);
                    String Phase = String.format(PhaseDot, fPhase);

                    double IiValue;
                    // Parsing the formatted text means the product uses the inputs rounded to
                    // their printed precision rather than the raw floats.
                    double dvgValue = Double.parseDouble(VgValue);
                    double dPhase = Double.parseDouble(Phase);
                    dPhase = Math.toRadians(dPhase);

                    // Item 22 multiplies by the sine and item 23 by the cosine: with 220 and 30
                    // degrees this gives 110 and about 190.5. The absolute value of the result is
                    // kept.
                    if (mMeasData.getMeasItemCode() == 22) {
                        IiValue =  dvgValue * (Math.sin(dPhase));
                    } else {
                        IiValue =  dvgValue * (Math.cos(dPhase));
                    }

                    /* 取绝对值 */
                    double dfValue = Math.abs(IiValue);

                    // Only the raw phase is range-checked; the result is formatted with the
                    // pattern and unit left over from the index 1 row.
                    if (fPhase >= 10000) {
                        measData = this.mContext.getString(R.string.measdata_unsure);
                    } else {
                        measData = String.format(measDataDot, dfValue);
                    }
                    dataString += newLine;
                    dataString += measDataName;
                    dataString += "：";
                    dataString += measData;
                    dataString += " ";
                    dataString += measDataUnit;
                }
            }

        }

        return dataString;
    }

    /**
     * 组合测量数据，每行一项
     * Historyflag 为 1 时额外组合用电单位、所属科室、测量人员和测量环境
     */
    public List<String> getMeasDataList(int Historyflag) {
        // Builds the same content as getMeasDataString, but as separate entries without trailing
        // newlines, and it adds no computed row for items 22 and 23.
        List<String> list = new ArrayList<>();
        String dataString;
        String newLine = "\n";
        SimpleDateFormat sdf = new SimpleDateFormat("y-M-d H:mm:ss",Locale.getDefault());

        MeasItems measItems = new MeasItems(mMeasData.getMeasItemCode(),mMeasData.getMeasMode());
        MeasItem measItemData = measItems.getMeasItem();
        mMeasItemName = measItemData.getMeasItemName();

        MeasDataUtils measDataUtils = new MeasDataUtils();

        if (Historyflag == 1) {
            String useMeter = this.mContext.getString(R.string.receive_info_use_meter);
            dataString = useMeter;
            dataString += mMeasData.getUserMeter();
            list.add(dataString);
        }

        String measPoint = this.mContext.getString(R.string.search_title_meas_point);
        dataString = measPoint;
        dataString += mMeasData.getMeasPoint();
        list.add(dataString);

        // Department, operator and environment share one flag check here, but the entry order
        // matches the string form.
        if (Historyflag == 1) {
            String department = this.mContext.getString(R.string.search_title_department);
            dataString = department;
            dataString += mMeasData.getDepartment();
            list.add(dataString);
            String measUser = this.mContext.getString(R.string.search_title_meas_user);
            dataString = measUser;
            dataString += mMeasData.getMeasUser();
            list.add(dataString);
            String measAim = this.mContext.getString(R.string.search_title_measai_aim);
            dataString = measAim;
            dataString += mMeasData.getMeasAim();
            list.add(dataString);
        }

        String measTime = this.mContext.getString(R.string.search_title_meastime);
        dataString = measTime;
        dataString += sdf.format(mMeasData.getMeasDate());
        list.add(dataString);
        // The item-name entry starts with a newline, reproducing the blank line that the string
        // form places before the item section.
        dataString = newLine;

        /* 测量项目 */
        String measItem = this.mContext.getString(R.string.search_title_meas_item);
        dataString += measItem;
        dataString += this.mContext.getString(measItemData.getMeasItemName());
        list.add(dataString);

        for(int i = 0; i < mMeasData.getMeasDataCount(); i++) {
            /* 测量数据的名称 */
            String measDataName = this.mContext.getString(measItemData.getMeasDataNameList().get(i));
            measDataName += "：";

            /* 测量数据的单位 */
            String measDataUnit = this.mContext.getString(measItemData.getMeasDataUnitList().get(i));

            /* 测量数据的值 */
            float fmeasDataValue = mMeasData.getMeasDataList().get(i);
            /* 保留换算前的原始值，用于判断是否超出范围 */
            float fmeasDataSigned = fmeasDataValue;
            /* 测量数据的小数位数 */
            String measDataDot = this.mContext.getString(measItemData.getMeasDataDotList().get(i));
            if(measDataDot.equals(this.mContext.getString(R.string.measdata_dot_unsure))) {
                measDataDot = measDataUtils.getMeasDataDot(fmeasDataValue);
            }

            String measData;
            // At this point the unscaled copy still equals the value, so this check matches the
            // one in getMeasDataString.
            if(fmeasDataSigned >= 10000) {
                measData = this.mContext.getString(R.string.measdata_unsure);
            } else {
                measData = String.format(measDataDot, fmeasDataValue);
            }

            if (mMeasData.getMeasItemCode() == 24 || mMeasData.getMeasItemCode() == 26) {
                if (i == 2 && fmeasDataValue >= 0 && fmeasDataValue <= 4) {
                    measData = this.mContext.getString(JLJS_LIGHT[(int) fmeasDataValue]);
                    measDataUnit = "";
                }
                if (i == 3 && fmeasDataValue >= 0 && fmeasDataValue <= 2) {
                    measData = this.mContext.getString(JLJS_CODE[(int) fmeasDataValue]);
                    measDataUnit = "";
                }
            }

            if(mMeasData.getMeasItemCode() >= 15 && mMeasData.getMeasItemCode() <= 20) {
                if(i == 1 || i == 4) {
                    measDataUnit = this.mContext.getString(measDataUtils.getResiVoltMeasdataUnit(fmeasDataValue));
                    if(fmeasDataValue < 1) {
                        fmeasDataValue = fmeasDataValue * 1000;
                    }
                    measDataDot = measDataUtils.getMeasDataDot(fmeasDataValue);
                } else if(i == 2 || i == 5){
                    measDataUnit = this.mContext.getString(measDataUtils.getResiCurrMeasdataUnit(fmeasDataValue));
                    if(fmeasDataValue < 1) {
                        fmeasDataValue = fmeasDataValue * 1000;
                    }
                    measDataDot = measDataUtils.getMeasDataDot(fmeasDataValue);
                } else if(i == 3 || i == 6){
                    measDataUnit = this.mContext.getString(measDataUtils.getResiMeasdataUnit(fmeasDataValue));
                    if(fmeasDataValue < 0.001) {
                        fmeasDataValue = fmeasDataValue * 1000000;
                    } else if(fmeasDataValue < 1) {
                        fmeasDataValue = fmeasDataValue * 1000;
                    } else if(fmeasDataValue < 1000){
                        fmeasDataValue = fmeasDataValue * 1;
                    } else {
                        fmeasDataValue = fmeasDataValue / 1000;
                    }
                    measDataDot = measDataUtils.getResiMeasDataDot(fmeasDataValue);
                }
                if(fmeasDataSigned >= 10000) {
                    measData = this.mContext.getString(R.string.measdata_unsure);
                } else {
                    measData = String.format(measDataDot, fmeasDataValue);
                }

            }

            dataString = measDataName;
            dataString += measData;
            dataString += " ";
            dataString += measDataUnit;
            list.add(dataString);

             /* 接地电阻支持辅助电阻和接地电阻打印 */
            if (mMeasData.getMeasItemCode() >= 15 && mMeasData.getMeasItemCode() <= 20) {
                // The auxiliary row's name gets no colon, because the colon is added only to the
                // per-index name built at the top of the loop.
                if (i == 3) {
                    /* 接地电阻组合出辅助接地电阻 */
                    measDataName = this.mContext.getString(measItemData.getMeasDataNameList().get(0));
                    measDataUnit = this.mContext.getString(measItemData.getMeasDataUnitList().get(0));
                    fmeasDataValue = mMeasData.getMeasDataList().get(0) + 600;
                    measDataDot = this.mContext.getString(measItemData.getMeasDataDotList().get(0));
                    measData = String.format(measDataDot, fmeasDataValue);
                    dataString = measDataName;
                    dataString += measData;
                    dataString += " ";
                    dataString += measDataUnit;
                    list.add(dataString);
                }
            }
        }
        return list;
    }

    /**
     * Returns the item name resource id stored by the latest getMeasDataString or getMeasDataList
     * call, so it is only meaningful after one of them.
     */
    public int getMeasItemName() {
        return mMeasItemName;
    }
}
