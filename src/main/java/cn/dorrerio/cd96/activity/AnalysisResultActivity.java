/*
 * Loads the measurement records that match a search condition on a background thread, keeps one
 * data column from each, and plots the values with hellocharts as a line chart with reference
 * lines, plus a text report on request. onCreate reads the search and analysis parameters from the
 * intent, shows a progress dialog and starts a thread that fills mAllMeasData and mAllShowMeasData
 * in step. When the thread finishes it sends message 1 to the handler, which draws on the UI
 * thread. The analysis method (0, 1 or 2) picks the generator that fills the point lists and the y
 * extremes before showLineChart builds the chart, and the report and tap handlers later read those
 * same lists by index.
 */
package cn.dorrerio.cd96.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import cn.dorrerio.cd96.R;
import cn.dorrerio.cd96.bin.AnalysisField;
import cn.dorrerio.cd96.bin.MeasData;
import cn.dorrerio.cd96.bin.MeasItem;
import cn.dorrerio.cd96.bin.MeasItems;
import cn.dorrerio.cd96.bin.SearchField;
import cn.dorrerio.cd96.db.MeasDataCursorWrapper;
import cn.dorrerio.cd96.db.MeasDataTableOp;
import cn.dorrerio.cd96.persenter.MeasDataCombin;
import cn.dorrerio.cd96.persenter.MeasDataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import lecho.lib.hellocharts.formatter.LineChartValueFormatter;
import lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * 图形分析结果显示
 *
 */
public class AnalysisResultActivity extends AppCompatActivity {

    private LineChartView   mLineChartView;

    // 当前测量项目的所有的数据集合
    private List<MeasData>  mAllMeasData;

    // 画线所需要的数据
    private List<Float>     mAllShowMeasData;
    /**
     * Each list receives one point per kept record, with x equal to the record's position, so
     * index i in every list refers to the same record; lists the current analysis method does not
     * fill stay empty and are left out of the chart.
     */
    private List<PointValue>
            mUpLinePV,      // 上限线
            mDataLinePV,    // 测量数据点
            mDownLinePv,    // 下限线
            mTopLinePV,     // 最大值线
            mBottomLinePv,  // 最小值线
            mCenterLinePv;  // 修正系数为零轴

    /**
     * Start as the largest and smallest display value; method 1 widens them to include the user
     * limits and method 2 replaces them with coefficient extremes, so once the chart is built they
     * are the y range the viewport is fitted to.
     */
    private float           mMaxVal,
                            mMinVal;
    /**
     * One x-axis label per point, numbered from 1 while the point x values start at 0.
     */
    private List<AxisValue> mAxisXValues;

    // 点按坐标显示出来的对话框
    private AlertDialog.Builder mdlgMeasData;

    /**
     * Built from the item code and mode in the search field; its unit, name and format lists are
     * indexed by mDataIndex to describe the analysed column.
     */
    private MeasItem        mMeasItem;
    /**
     * Turns a tapped record into the text shown in mdlgMeasData.
     */
    private MeasDataCombin  mMeasDataCombin;

    // 检索条件
    private SearchField     mSearchField;
    /**
     * Supplies the analysis method, the column index, the standard frequency and the limit strings
     * read through getMstdValue1 to getMstdValue3.
     */
    private AnalysisField   mAnalysisField;

    /**
     * Position inside each record's getMeasDataList that is plotted; it also selects the unit and
     * scaling branches in getShowData, getMeasDataUint and getResiCoverShowData.
     */
    private int             mDataIndex;

    // 进度对话框
    private ProgressDialog  mProgressDialog;

    /**
     * Created during construction on the main thread, so with no Looper argument it is bound to
     * the main looper and handleMessage may touch views.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A result that arrives after the screen was left shows nothing.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            // The worker sends what = 1 once, after it has read every row.
            if (msg.what == 1) {
                mProgressDialog.dismiss();
                showAnalysisResult();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Everything the worker thread touches (the lists, mSearchField, mAnalysisField,
        // mDataIndex) is set up before the thread starts, and the progress dialog is shown first
        // so the handler has a dialog to dismiss.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis_result);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        this.mAllMeasData = new ArrayList<>();
        this.mAllShowMeasData = new ArrayList<>();
        this.mUpLinePV = new ArrayList<>();
        this.mDataLinePV = new ArrayList<>();
        this.mDownLinePv = new ArrayList<>();
        this.mAxisXValues = new ArrayList<>();
        this.mTopLinePV = new ArrayList<>();
        this.mBottomLinePv = new ArrayList<>();
        this.mCenterLinePv = new ArrayList<>();
        this.mMeasDataCombin = new MeasDataCombin();
        this.mMeasDataCombin.setContext(getApplicationContext());
        this.mLineChartView = findViewById(R.id.analysis_chart);
        this.mLineChartView.setOnValueTouchListener(new ValueTouchListener());
        this.mdlgMeasData = new AlertDialog.Builder(this);
        this.mdlgMeasData.setNegativeButton(getString(R.string.comm_alert_btn_ok), null);
        // Both parcelable extras must be present: mAnalysisField is dereferenced two lines down
        // and mSearchField just after, so a missing extra throws in onCreate.
        this.mSearchField = getIntent().getParcelableExtra("searchField");
        this.mAnalysisField = getIntent().getParcelableExtra("analysisField");
        this.mDataIndex = this.mAnalysisField.getMeasDataIndex();
        MeasItems measItems = new MeasItems(this.mSearchField.getMeasItemCode(), this.mSearchField.getMeasItemMode());
        this.mMeasItem = measItems.getMeasItem();
        this.mProgressDialog = new ProgressDialog(this);
        // Back cancels the dialog, which finishes the activity through the listener set below; a
        // touch outside is ignored so the load is not dropped by accident.
        this.mProgressDialog.setCancelable(true);
        this.mProgressDialog.setCanceledOnTouchOutside(false);
        this.mProgressDialog.setTitle(R.string.comm_alert_title);
        this.mProgressDialog.setMessage(getString(R.string.search_searching));
        this.mProgressDialog.show();

        // Reads every matching row, skips rows outside the chart range or off the requested
        // frequency, and appends each kept record and its display value to the two parallel lists.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MeasDataTableOp measDataTableOp = new MeasDataTableOp(getApplicationContext());
                final MeasDataCursorWrapper cursorWrapper = measDataTableOp.getMeasDataCursor(mSearchField, -1);
                try {
                    // On an empty cursor isAfterLast is true straight away, so the loop does not
                    // run and showAnalysisResult reports that nothing was found.
                    cursorWrapper.moveToFirst();

                    while (!cursorWrapper.isAfterLast()) {
                        MeasData oMeasData = cursorWrapper.getMeasData();
                        float measData = oMeasData.getMeasDataList().get(mDataIndex);
                        // 因为曲线取值范围，所以如果数据太大值无效
                        if (measData >= 10000f) {
                            // Each skip must advance the cursor before continue, otherwise the
                            // same row would be read again and again.
                            cursorWrapper.moveToNext();
                            continue;
                        }
                        // 判断是否需要显示这个点
                        int nMeasItemCode = mSearchField.getMeasItemCode();
                        // Codes 14 and 29 keep a record only when its element 0 equals the
                        // standard frequency exactly.
                        if (nMeasItemCode == 14 || nMeasItemCode == 29) {
                            float stdFreq = mAnalysisField.getStdFreq(),
                                  measFreq = oMeasData.getMeasDataList().get(0);
                            if (stdFreq != measFreq) {
                                cursorWrapper.moveToNext();
                                continue;
                            }
                        } else if ((nMeasItemCode >= 15 && nMeasItemCode <= 20)) {
                            float stdFreq = mAnalysisField.getStdFreq(),
                                  measFreq = oMeasData.getMeasDataList().get(0);
                            // For codes 15 to 20, element 0 is shifted by 600 before the
                            // comparison when the standard frequency is 2300 or 2600; for example
                            // a standard of 2300 keeps a record storing 1700, since 1700 + 600 =
                            // 2300, and drops one storing 2300.
                            if (stdFreq == 2300f || stdFreq == 2600f) {
                                measFreq += 600f;
                            }
                            if (stdFreq != measFreq) {
                                cursorWrapper.moveToNext();
                                continue;
                            }
                        }
                        // The record is appended before its display value and both lists grow
                        // together, which keeps index i of mAllMeasData matched to point i on the
                        // chart and in the reports.
                        mAllMeasData.add(oMeasData);
                        // 电阻单位比较特殊需要单独处理一下
                        if (nMeasItemCode >= 15 && nMeasItemCode <= 20) {
                            // Codes 15 to 20 go through getResiCoverShowData, which rounds through
                            // the display format and then rescales according to the unit picked
                            // for the value.
                            float fShowData = getResiCoverShowData(measData);
                            mAllShowMeasData.add(fShowData);
                        } else {
                            // Other codes are formatted with the column's format and parsed back,
                            // so the plotted value carries the same rounding as its label; for
                            // example with "%.2f" a value of 3.14159 is stored as 3.14.
                            String showData = getShowData(measData);
                            float fShowData = getStrFlot(showData);
                            mAllShowMeasData.add(fShowData);
                        }
                        cursorWrapper.moveToNext();
                    }
                    // The message is sent only after the loop completes, so the UI thread works on
                    // fully filled lists.
                    cursorWrapper.close();
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } finally {
                    // Closes the cursor on the way out even when reading a row throws, in which
                    // case message 1 is not sent.
                    if (cursorWrapper != null) {
                        cursorWrapper.close();
                    }
                }
            }
        }).start();

        // 用户取消分析对话框
        this.mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Finishing does not stop the worker; when its message arrives later, the
                // isFinishing check in the handler drops it.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the report item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.analysis_result_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.analysis_result_report) {
            showReport();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showAnalysisResult() {
        // No kept records: a non-cancelable dialog whose only button finishes the screen, which
        // also keeps Collections.max and min below from seeing an empty list, where they would
        // throw NoSuchElementException.
        if (mAllMeasData.size() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.comm_alert_title);
            builder.setMessage(R.string.analysis_dlg_tip3);
            builder.setNegativeButton(R.string.comm_alert_btn_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            AlertDialog alertDialog = builder.show();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
        } else {
            this.mMaxVal = Collections.max(this.mAllShowMeasData);
            this.mMinVal = Collections.min(this.mAllShowMeasData);
            ShowDataLine();
        }
    }

    // 主要对要显示的数据进行处理
    private void ShowDataLine() {
        int analysisType = this.mAnalysisField.getAnalysisMethod();
        // Method 0 draws limits at the data extremes, method 1 at the user's upper and lower
        // values, and method 2 plots percentage deviations from a standard value.
        if (analysisType == 0) {
            generalAnalysisType1Data();
        } else if (analysisType == 1) {
            generalAnalysisType2Data();
        } else if (analysisType == 2) {
            generalAnalysisType3Data();
        }
        showLineChart();
    }

    /**
     *
     * @brief   常规分析第一种情况下的处理
     */
    private void generalAnalysisType1Data() {
        // Method 0: data line plus two flat lines at the observed maximum and minimum; mMaxVal and
        // mMinVal are left unchanged.
        int measItemCode = this.mSearchField.getMeasItemCode();
        int nSize = this.mAllShowMeasData.size();
        for (int i = 0; i < nSize; i ++){
            float data = this.mAllShowMeasData.get(i);
            String dataStr = getShowData(data);
            // Codes 15 to 20 append a unit chosen from the value, because their labels show each
            // value in a unit picked per point.
            if (measItemCode >= 15 && measItemCode <= 20) {
                String uint = getMeasDataUint(data);
                this.mDataLinePV.add(new PointValue(i, data).setLabel(dataStr + uint));
            } else {
                this.mDataLinePV.add(new PointValue(i, data).setLabel(dataStr));
            }
            // Labels count from 1, so the first record reads "1".
            this.mAxisXValues.add(new AxisValue(i).setLabel("" + (i + 1)));
            this.mUpLinePV.add(new PointValue(i, this.mMaxVal));
            this.mDownLinePv.add(new PointValue(i, this.mMinVal));
        }
    }

    /**
     *
     * @brief   常规分析第二种情况下的处理
     */
    private void generalAnalysisType2Data() {
        // Method 1 limits come from the strings in getMstdValue1 (upper) and getMstdValue2
        // (lower); a string Float.parseFloat cannot read throws NumberFormatException here.
        float upLineVal = getStrFlot(this.mAnalysisField.getMstdValue1()),
              downLineVal = getStrFlot(this.mAnalysisField.getMstdValue2());
        int nSize = this.mAllShowMeasData.size();
        int measItemCode = this.mSearchField.getMeasItemCode();
        for (int i = 0; i < nSize; i ++){
            float data = this.mAllShowMeasData.get(i);
            String dataStr = getShowData(data);
            if (measItemCode >= 15 && measItemCode <= 20) {
                String uint = getMeasDataUint(data);
                this.mDataLinePV.add(new PointValue(i, data).setLabel(dataStr + uint));
            } else {
                this.mDataLinePV.add(new PointValue(i, data).setLabel(dataStr));
            }
            this.mAxisXValues.add(new AxisValue(i).setLabel("" + (i + 1)));
            this.mUpLinePV.add(new PointValue(i, upLineVal));
            this.mDownLinePv.add(new PointValue(i, downLineVal));
            // The top and bottom lines use the data extremes as they are during the loop, before
            // the widening below.
            this.mTopLinePV.add(new PointValue(i, this.mMaxVal));
            this.mBottomLinePv.add(new PointValue(i, this.mMinVal));
        }
        // Widening after the loop makes the viewport include the limit lines; for example data
        // from 3 to 8 with limits 10 and 1 gives a y range of 1 to 10, while the same data with
        // limits 6 and 4 keeps 3 to 8.
        if (upLineVal > this.mMaxVal) {
            this.mMaxVal = upLineVal;
        }
        if (downLineVal < this.mMinVal) {
            this.mMinVal = downLineVal;
        }
    }

    /**
     *
     * @brief   常规分析第三种情况下的处理
     */
    private void generalAnalysisType3Data() {
        // Method 2 plots each value as its percentage deviation from the standard in
        // getMstdValue3, against a symmetric tolerance band from getMstdValue1.
        float upLineVal = getStrFlot(this.mAnalysisField.getMstdValue1());
        // The sign of the tolerance is ignored, so "5" and "-5" both give lines at +5 and -5.
        upLineVal = Math.abs(upLineVal);
        float downLineVal = -1f * upLineVal,
              centerVal = 0f,
              stdVal = getStrFlot(this.mAnalysisField.getMstdValue3());
        // Coefficients of the data extremes; with a negative standard the mapping runs backwards,
        // so maxCoef is then the smaller one, which is why max and min are taken again over extVal
        // below.
        float maxCoef = calcCoef(stdVal, this.mMaxVal, false),
              minCoef = calcCoef(stdVal, this.mMinVal, false);
        int nSize = this.mAllShowMeasData.size();
        for (int i = 0; i < nSize; i ++){
            float data = this.mAllShowMeasData.get(i),
                  coef = calcCoef(stdVal, data, false);
            // Only the coefficient is plotted and no label text is set; showLineChart gives this
            // line a two-decimal formatter instead.
            this.mDataLinePV.add(new PointValue(i, coef));
            this.mAxisXValues.add(new AxisValue(i).setLabel("" + (i + 1)));
            this.mUpLinePV.add(new PointValue(i, upLineVal));
            this.mDownLinePv.add(new PointValue(i, downLineVal));
            this.mCenterLinePv.add(new PointValue(i, centerVal));
            this.mTopLinePV.add(new PointValue(i, maxCoef));
            this.mBottomLinePv.add(new PointValue(i, minCoef));
        }
        // mMaxVal and mMinVal now describe coefficients, not data; for example a standard of 100,
        // data from 98 to 103 and a tolerance of 5 give coefficients -2 and 3 and a y range of -5
        // to 5.
        List<Float> extVal = new ArrayList<>();
        extVal.add(maxCoef);
        extVal.add(minCoef);
        extVal.add(upLineVal);
        extVal.add(downLineVal);
        this.mMaxVal = Collections.max(extVal);
        this.mMinVal = Collections.min(extVal);
    }

    /**
     *
     * @brief   显示图表
     */
    private void showLineChart() {
        // Builds the line set for the chosen method, the axes, and a viewport fitted to mMinVal
        // and mMaxVal; it reads record 0 below, so it runs only after showAnalysisResult has found
        // at least one record.
        int numberOfPoints = this.mDataLinePV.size();
        int analysisType = this.mAnalysisField.getAnalysisMethod();
        String measDataUnit;
        // When the code is outside 15 to 20, the first record's raw value picks the unit used in
        // the whole y-axis name.
        float measVal = this.mAllMeasData.get(0).getMeasDataList().get(this.mDataIndex);
        // 当前视口显示的点数，同时用于计算最大缩放倍数
        int zoomNum;
        // 电阻的单位设定比较特殊，需要单独获取
        int measItemCode = this.mSearchField.getMeasItemCode();
        // For codes 15 to 20 the plotted values were rescaled by getResiCoverShowData, so the axis
        // name takes the column's fixed unit resource; zoomNum also sets how many points fit the
        // initial view, 5 here and 9 otherwise.
        if (measItemCode >= 15 && measItemCode <= 20) {
            measDataUnit = getString(this.mMeasItem.getMeasDataUnitList().get(this.mDataIndex));
            zoomNum = 5;
        } else {
            measDataUnit = getMeasDataUint(measVal);
            zoomNum = 9;
        }
        List<Line> lines = new ArrayList<>();
        // 测量数据线
        Line line = new Line(this.mDataLinePV);
        line.setColor(Color.parseColor("#6bd152"));
        line.setShape(ValueShape.CIRCLE);
        line.setCubic(false);
        line.setFilled(false);
        line.setHasLabels(true);
        line.setHasLabelsOnlyForSelected(false);
        line.setHasLines(true);
        line.setHasPoints(true);
        // 修正系数需要设定小数显示格式
        if (analysisType == 2) {
            // Method 2 plots percentages, shown with two decimals; the other methods keep the
            // label text set by their generator.
            LineChartValueFormatter lineChartValueFormatter =
                    new SimpleLineChartValueFormatter(2);
            line.setFormatter(lineChartValueFormatter);
        }

        // 上限线
        Line upline = new Line(this.mUpLinePV);
        // Limit and extreme lines draw only their segments, with no points or labels, so only the
        // data line shows values.
        upline.setColor(Color.parseColor("#ff404d"));
        upline.setShape(ValueShape.CIRCLE);
        upline.setCubic(false);
        upline.setFilled(false);
        upline.setHasLabels(false);
        upline.setHasLabelsOnlyForSelected(false);
        upline.setHasLines(true);
        upline.setHasPoints(false);
        // 下限线
        Line downline = new Line(this.mDownLinePv);
        downline.setColor(Color.parseColor("#ff404d"));
        downline.setShape(ValueShape.CIRCLE);
        downline.setCubic(false);
        downline.setFilled(false);
        downline.setHasLabels(false);
        downline.setHasLabelsOnlyForSelected(false);
        downline.setHasLines(true);
        downline.setHasPoints(false);
        // 最大值线
        Line topline = new Line(this.mTopLinePV);
        topline.setColor(Color.parseColor("#224AFF"));
        topline.setShape(ValueShape.CIRCLE);
        topline.setCubic(false);
        topline.setFilled(false);
        topline.setHasLabels(false);
        topline.setHasLabelsOnlyForSelected(false);
        topline.setHasLines(true);
        topline.setHasPoints(false);
        // 最小值线
        Line bottomline = new Line(this.mBottomLinePv);
        bottomline.setColor(Color.parseColor("#224AFF"));
        bottomline.setShape(ValueShape.CIRCLE);
        bottomline.setCubic(false);
        bottomline.setFilled(false);
        bottomline.setHasLabels(false);
        bottomline.setHasLabelsOnlyForSelected(false);
        bottomline.setHasLines(true);
        bottomline.setHasPoints(false);
        // 零轴
        Line centerLine = new Line(this.mCenterLinePv);
        centerLine.setColor(Color.parseColor("#cbb31a"));
        centerLine.setShape(ValueShape.CIRCLE);
        centerLine.setCubic(false);
        centerLine.setFilled(false);
        centerLine.setHasLabels(false);
        centerLine.setHasLabelsOnlyForSelected(false);
        centerLine.setHasLines(true);
        centerLine.setHasPoints(false);

        // 设定线的粗细
        line.setStrokeWidth(2);
        upline.setStrokeWidth(2);
        downline.setStrokeWidth(2);
        topline.setStrokeWidth(2);
        bottomline.setStrokeWidth(2);
        centerLine.setStrokeWidth(2);

        // 显示数据，默认要显示数据线和上下限线
        lines.add(line);
        // The data line is always first in the list; the upper and lower lines follow for every
        // method.
        lines.add(upline);
        lines.add(downline);
        // Methods 1 and 2 also draw the data extremes; method 2 adds the zero line and swaps the
        // axis unit for the coefficient unit.
        if (analysisType > 0) {
            lines.add(topline);
            lines.add(bottomline);
        }
        if (analysisType == 2) {
            lines.add(centerLine);
            measDataUnit = getString(R.string.comm_uint_coef);
        }
        LineChartData data = new LineChartData(lines);
        data.setLines(lines);
        data.setBaseValue(Float.NEGATIVE_INFINITY);

        // 获取Y轴坐标名
        String nameY = getString(this.mMeasItem.getMeasDataNameList().get(this.mDataIndex))
                + "(" + measDataUnit + ")";
        // X labels are the 1-based numbers built by the generator; the y-axis labels are drawn
        // inside the chart area.
        Axis axisX = new Axis().setHasLines(true).setValues(mAxisXValues);
        Axis axisY = new Axis().setHasLines(true);
        axisX.setName(getString(R.string.analysis_chart_axis_x));
        axisY.setName(getString(R.string.analysis_chart_axis_y) + nameY);
        axisY.setInside(true);
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        this.mLineChartView.setBackgroundColor(Color.WHITE);
        this.mLineChartView.setLineChartData(data);
        this.mLineChartView.setZoomType(ZoomType.HORIZONTAL);
        // The maximum zoom is the point count divided by zoomNum in integer arithmetic; for
        // example 45 points with zoomNum 9 allow 5 times zoom.
        this.mLineChartView.setMaxZoom(numberOfPoints / zoomNum);
        this.mLineChartView.setVisibility(View.VISIBLE);

        // 调整UI显示
        Viewport v = new Viewport(this.mLineChartView.getMaximumViewport());
        // A single plotted point gets a band of ±50% of its value, or ±1 at zero. For example, 4
        // gives 2 to 6, and -4 gives -6 to -2.
        if(this.mAllShowMeasData.size() == 1) {
            float measdata = this.mDataLinePV.get(0).getY();
            float band = (measdata == 0.0f) ? 1.0f : Math.abs(measdata * 0.5f);
            v.bottom = measdata - band;
            v.top = measdata + band;
        } else if (this.mMinVal == this.mMaxVal) {
            // All points share one value: zero gets -1 to 1, otherwise the range spans twice its
            // size either side, for example 3 gives -6 to 6.
            if (this.mMinVal == 0.0f){
                v.bottom = -1.0f;
                v.top = 1.0f;
            } else {
                v.bottom = -2f * Math.abs(this.mMinVal);
                v.top = Math.abs(this.mMinVal) * 2f;
            }
        } else{
            // The padding is 2.5% of the chart's current maximum viewport height on each side; for
            // example a height of 20 adds 0.5 above mMaxVal and below mMinVal.
            float height = v.height();
            float subOffset = ((height * 1.05f) - height) / 2f;
            v.bottom = (this.mMinVal - subOffset);
            v.top = (this.mMaxVal + subOffset);
        }
        // X spans 0 to the point count and the offset below shifts it left by one, so for 10
        // points the range is -1 to 9 and point 0 sits one unit in from the left edge.
        v.left = 0f;
        v.right = numberOfPoints;
        // 视口向左偏移一个单位
        v.offset(-1f, 0f);
        this.mLineChartView.setMaximumViewport(v);
        // The same viewport, cut to end at zoomNum - 1, is the starting view; with zoomNum 9 it
        // spans -1 to 8 and shows points 0 to 8.
        v.right = zoomNum - 1;
        this.mLineChartView.setCurrentViewport(v);
    }

    /**
     *
     * @brief 计算修正系数
     * @param stdVal 标准值
     * @param measVal 实测值
     * @param type 是否要求返回表面修正系数，此值暂时用不到
     * @return 修正系数
     */
    private float calcCoef(float stdVal, float measVal, boolean type) {
        // type true gives the plain difference and false the percentage of the standard; for
        // example standard 100 and measured 103 give 3 either way, while standard 50 and measured
        // 53 give 3 and 6. All shown callers pass false.
        float fRet;
        if (type) {
            fRet = measVal - stdVal;
        } else {
            fRet = (measVal - stdVal) / stdVal * 100f;
        }
        return fRet;
    }

    /**
     * Float.parseFloat throws NullPointerException on null and NumberFormatException on text it
     * cannot read; surrounding whitespace is accepted.
     */
    private float getStrFlot(String floatStr) {
        return Float.parseFloat(floatStr);
    }

    /**
     *
     * @brief   获取数值的显示格式
     * @param measData  需要显示的数值
     * @return  格式化后的字符串
     */
    private String getShowData(float measData) {
        // Picks a format string for the value and, for codes 15 to 20, rescales the value first so
        // the text matches the unit getMeasDataUint picks for the same value.
        int nMeasItemCode = this.mSearchField.getMeasItemCode();
        MeasDataUtils measDataUtils = new MeasDataUtils();
        String measDataDot = getString(this.mMeasItem.getMeasDataDotList().get(this.mDataIndex));
        // The column can mark its format as unsure, in which case MeasDataUtils chooses one from
        // the value itself.
        if (measDataDot.equals(getString(R.string.measdata_dot_unsure))) {
            measDataDot = measDataUtils.getMeasDataDot(measData);
        }
        if (nMeasItemCode >= 15 && nMeasItemCode <= 20) {
            // Columns 1/4 and 2/5 multiply values below 1 by 1000, for example 0.25 becomes 250,
            // and then pick a format for the scaled number.
            if (this.mDataIndex == 1 || this.mDataIndex == 4) {
                if (measData < 1f) {
                    measData = measData * 1000f;
                }
                measDataDot = measDataUtils.getMeasDataDot(measData);
            } else if (this.mDataIndex == 2 || this.mDataIndex == 5) {
                if (measData < 1f) {
                    measData = measData * 1000f;
                }
                measDataDot = measDataUtils.getMeasDataDot(measData);
            } else if (this.mDataIndex == 3 || this.mDataIndex == 6) {
                // Columns 3 and 6 scale by range: below 0.001 by 1,000,000, below 1 by 1000, below
                // 1000 unchanged, otherwise divided by 1000; for example 0.0004 becomes 400 and
                // 2500 becomes 2.5.
                if (measData < 0.001) {
                    measData = measData * 1000000;
                } else if (measData < 1) {
                    measData = measData * 1000;
                } else if (measData < 1000){
                    measData = measData * 1;
                } else {
                    measData = measData / 1000;
                }
                measDataDot = measDataUtils.getResiMeasDataDot(measData);
            }
        }
        // Several callers parse this text back with getStrFlot, so the chosen format also sets the
        // rounding of plotted values.
        return String.format(measDataDot, measData);
    }

    /**
     *
     * @brief   获取测量项目的单位
     * @param measData  测量数值
     * @return  对应的单位字符串
     */
    private String getMeasDataUint(float measData) {
        // Starts from the column's fixed unit; for codes 15 to 20 and columns 1 to 6,
        // MeasDataUtils picks the unit from the value, in the same column pairs that getShowData
        // scales.
        int nMeasItemCode = this.mSearchField.getMeasItemCode();
        String measDataUnit = getString(this.mMeasItem.getMeasDataUnitList().get(this.mDataIndex));
        // 测量项目为电阻或者接地电阻的时候独立显示
        MeasDataUtils measDataUtils = new MeasDataUtils();
        if (nMeasItemCode >= 15 && nMeasItemCode <= 20) {
            if (this.mDataIndex == 1 || this.mDataIndex == 4) {
                measDataUnit = getString(measDataUtils.getResiVoltMeasdataUnit(measData));
            } else if (this.mDataIndex == 2 || this.mDataIndex == 5) {
                measDataUnit = getString(measDataUtils.getResiCurrMeasdataUnit(measData));
            } else if (this.mDataIndex == 3 || this.mDataIndex == 6) {
                measDataUnit = getString(measDataUtils.getResiMeasdataUnit(measData));
            }
        }
        return measDataUnit;
    }

    /**
     * @brief 点按曲线上的点后显示点对应的测量数据
     */
    private class ValueTouchListener implements LineChartOnValueSelectListener {

        @Override
        public void onValueSelected(
                int lineIndex, int pointIndex, PointValue value) {
            // pointIndex indexes mAllMeasData directly because the point lists and the record list
            // are built in step; lineIndex is not used, so a point at index i on any line opens
            // record i.
            MeasData measData = mAllMeasData.get(pointIndex);
            mMeasDataCombin.setMeasData(measData);
            String msg = mMeasDataCombin.getMeasDataString(1);
            mdlgMeasData.setMessage(msg);
            // show() on the shared builder creates a new dialog on each tap, with the message
            // replaced by the tapped record.
            mdlgMeasData.show();
        }

        @Override
        public void onValueDeselected() {

        }
    }

    /**
     * 显示常规分析后的结果
     */
    private void showReport() {
        // Any method other than 0 or 1 gets the third title.
        int title, type = this.mAnalysisField.getAnalysisMethod();
        if (type == 0) {
            title = R.string.analysis_result_report_title1;
        } else if (type == 1) {
            title = R.string.analysis_result_report_title2;
        } else {
            title = R.string.analysis_result_report_title3;
        }
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        String msg = getReport();
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.comm_alert_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
        // 对话框铺满整个屏幕
        if (dialog.getWindow() != null) {
            // Sets the dialog window to the display's full pixel width and height.
            WindowManager wm = getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int height = dm.heightPixels;
            int width = dm.widthPixels;
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     *
     * @brief   获取报告的信息
     * @return  描述报告内容字符串
     */
    private String getReport() {
        // An unknown method leaves the report empty.
        String ret = "";
        int nAnalysisType = this.mAnalysisField.getAnalysisMethod();
        if (nAnalysisType == 0) {
            ret = getReportType1();
        } else if (nAnalysisType == 1){
           ret = getReportType2();
        } else if (nAnalysisType == 2) {
           ret = getReportType3();
        }
        return ret;
    }

    /**
     *
     * @brief   获取常规分析类型1的报告
     * @return  描述报告内容字符串
     */
    private String getReportType1() {
        // Counts how many values equal the displayed maximum and minimum and gives each count as a
        // share of all records.
        String ret = "", tmp;
        int nMeasDataCount = this.mAllShowMeasData.size(),
            maxDataCount = 0,
            minDataCount = 0;
        float maxData = this.mMaxVal,
            minData = this.mMinVal;
        for (int i = 0; i < nMeasDataCount; i ++) {
            float measData = this.mAllShowMeasData.get(i);
            // Because of the else-if, when every value is equal they count as maximum only; for
            // example five values of 2.0 give 5 at the maximum and 0 at the minimum.
            if (maxData == measData) {
                maxDataCount ++;
            } else if (minData == measData) {
                minDataCount ++;
            }
        }
        // Percent of records; for example 2 of 8 gives 25.00 after "%.2f".
        float maxDataCoef = maxDataCount / (float)nMeasDataCount * 100f,
                minDataCoef = minDataCount / (float)nMeasDataCount * 100f;
        String uintStr1 = getMeasDataUint(maxData);
        String uintStr2 = getMeasDataUint(minData);

        ret += getString(R.string.analysis_report_result_title) + nMeasDataCount + getString(R.string.analysis_report_result_a);
        tmp = getShowData(maxData);
        ret += getString(R.string.analysis_report_result_maximum) + tmp + uintStr1 + "，";
        ret += getString(R.string.analysis_report_result_total) + maxDataCount + getString(R.string.analysis_report_result_a);
        tmp = getStringFormat(maxDataCoef, "%.2f");
        ret += getString(R.string.analysis_report_result_account) + tmp + "%。";
        tmp = getShowData(minData);
        ret += getString(R.string.analysis_report_result_minimum) + tmp + uintStr2 + "，";
        ret += getString(R.string.analysis_report_result_total) + minDataCount + getString(R.string.analysis_report_result_a);
        tmp = getStringFormat(minDataCoef, "%.2f");
        ret += getString(R.string.analysis_report_result_account) + tmp + "%。";

        return ret;
    }

    /**
     *
     * @brief   获取常规分析类型2的报告
     * @return  描述报告内容字符串
     */
    private String getReportType2(){
        // Counts values above the upper limit, below the lower limit and the rest, with
        // percentages of all records.
        String ret = "", tmp;
        int nMeasDataCount = this.mAllShowMeasData.size(),
            outUpLineCount = 0,
            outDownLineCount = 0;

        float upLineVal = getStrFlot(this.mAnalysisField.getMstdValue1()),
                downLineVal = getStrFlot(this.mAnalysisField.getMstdValue2());
        // A value equal to a limit counts as within it; for example with an upper limit of 10 a
        // value of 10 is within and 10.1 is above.
        for (int i = 0; i < nMeasDataCount; i ++) {
            float data = this.mAllShowMeasData.get(i);
            if (data > upLineVal) {
                outUpLineCount ++;
            } else if (data < downLineVal) {
                outDownLineCount ++;
            }
        }
        int outLineCount = outUpLineCount + outDownLineCount,
            inLineCount = nMeasDataCount - outLineCount;
        float outUpLineCoef = outUpLineCount / (float)nMeasDataCount * 100f,
                outDownLineCoef = outDownLineCount / (float)nMeasDataCount * 100f,
                inLineCoef = inLineCount / (float)nMeasDataCount * 100f,
                outLineCoef = outLineCount / (float)nMeasDataCount * 100f;
        // The unit comes from the column's fixed resource, whatever scale the values were shown
        // in.
        String uint = getString(this.mMeasItem.getMeasDataUnitList().get(this.mDataIndex));

        // Limits are echoed as the user's original strings, not the parsed numbers.
        ret += getString(R.string.analysis_report_result_set_upper) + this.mAnalysisField.getMstdValue1() + uint;
        ret += getString(R.string.analysis_report_result_set_lower) + this.mAnalysisField.getMstdValue2() + uint;
        ret += "\n　　———————————————————\n";
        ret += getString(R.string.analysis_report_result_total) + nMeasDataCount + getString(R.string.analysis_report_result_a);
        ret += getString(R.string.analysis_report_result_qualified) + inLineCount + "个，";
        tmp = getStringFormat(inLineCoef, "%.2f");
        ret += getString(R.string.analysis_report_result_account) + tmp + "%。";
        ret += getString(R.string.analysis_report_result_unqualified) + outLineCount + "个，";
        tmp = getStringFormat(outLineCoef, "%.2f");
        ret += getString(R.string.analysis_report_result_account) + tmp + "%。";
        ret += getString(R.string.analysis_report_result_exceed_upper) + outUpLineCount + "个，";
        tmp = getStringFormat(outUpLineCoef, "%.2f");
        ret += getString(R.string.analysis_report_result_account) + tmp + "%。";
        ret += getString(R.string.analysis_report_result_exceed_lower) + outDownLineCount + "个，";
        tmp = getStringFormat(outDownLineCoef, "%.2f");
        ret += getString(R.string.analysis_report_result_account) + tmp + "%。";

        return ret;
    }

    /**
     *
     * @brief   获取常规分析类型3的报告
     * @return  描述报告内容字符串
     */
    private String getReportType3() {
        String ret = "", tmp;
        int nMeasDataCount = this.mAllShowMeasData.size(),
                outUpLineCount = 0,
                outDownLineCount = 0;

        // Converts the percentage tolerance into a band in data units and counts values outside
        // it, matching the coefficient lines on the chart.
        float stdVal = getStrFlot(this.mAnalysisField.getMstdValue3()),
                coef = getStrFlot(this.mAnalysisField.getMstdValue1());
        coef = Math.abs(coef);
        // For example a standard of 200 with tolerance 5 gives a band of 190 to 210.
        float upLineVal = stdVal + (coef / 100f * stdVal),
                downLineVal = stdVal - (coef / 100f * stdVal);
        // With a negative standard the two bounds come out reversed, so they are swapped; a
        // standard of -200 with tolerance 5 gives -210 and -190, which become upper -190 and lower
        // -210.
        if (stdVal < 0f) {
            float t = upLineVal;
            upLineVal = downLineVal;
            downLineVal = t;
        }

        // Same rule as method 1: values on a bound are within.
        for (int i = 0; i < nMeasDataCount; i ++) {
            float data = this.mAllShowMeasData.get(i);
            if (data > upLineVal) {
                outUpLineCount ++;
            } else if (data < downLineVal) {
                outDownLineCount ++;
            }
        }
        int outLineCount = outUpLineCount + outDownLineCount,
                inLineCount = nMeasDataCount - outLineCount;
        float outUpLineCoef = outUpLineCount / (float)nMeasDataCount * 100f,
                outDownLineCoef = outDownLineCount / (float)nMeasDataCount * 100f,
                inLineCoef = inLineCount / (float)nMeasDataCount * 100f,
                outLineCoef = outLineCount / (float)nMeasDataCount * 100f;

        // The standard is shown with the column unit and the tolerance with the coefficient unit.
        String uint = getString(this.mMeasItem.getMeasDataUnitList().get(this.mDataIndex));
        ret += getString(R.string.analysis_report_result_set_standard) + this.mAnalysisField.getMstdValue3() + uint;
        ret += getString(R.string.anslysis_report_result_error_range) + this.mAnalysisField.getMstdValue1() + getString(R.string.comm_uint_coef);
        ret += "\n　　———————————————————\n";
        ret += getString(R.string.analysis_report_result_title) + nMeasDataCount + getString(R.string.analysis_report_result_a);
        ret += getString(R.string.analysis_report_result_qualified) + inLineCount + getString(R.string.analysis_report_result_a);
        tmp = getStringFormat(inLineCoef, "%.2f");
        ret += getString(R.string.analysis_report_result_account) + tmp + "%。";
        ret += getString(R.string.analysis_report_result_unqualified) + outLineCount + getString(R.string.analysis_report_result_a);
        tmp = getStringFormat(outLineCoef, "%.2f");
        ret += getString(R.string.analysis_report_result_account) + tmp + "%。";
        ret += getString(R.string.analysis_report_result_exceed_upper) + outUpLineCount + getString(R.string.analysis_report_result_a);
        tmp = getStringFormat(outUpLineCoef, "%.2f");
        ret += getString(R.string.analysis_report_result_account) + tmp + "%。";
        ret += getString(R.string.analysis_report_result_exceed_lower) + outDownLineCount + getString(R.string.analysis_report_result_a);
        tmp = getStringFormat(outDownLineCoef, "%.2f");
        ret += getString(R.string.analysis_report_result_account) + tmp + "%。";

        return ret;
    }

    /**
     *
     * @brief   获取格式化后的字符串
     * @param val   需要格式化的数值
     * @param dot   小数的格式，例如"%.2f"
     * @return  格式化后的字符串
     */
    private String getStringFormat(float val, String dot) {
        // Formats a number with a pattern such as "%.2f"; every report percentage goes through
        // here.
        return String.format(dot, val);
    }

    /**
     *
     * @brief    获取用于画图使用的电阻信息
     * @param data  电阻原始值
     * @return   画线使用的数值
     */
    private  float getResiCoverShowData(float data) {
        // Formats the value with getShowData, parses the text back, then reverses the display
        // scaling according to the unit getMeasDataUint picks for the same value, so the plotted
        // number keeps the display rounding but not the display scaling.
        String unit = getMeasDataUint(data),
               showData = getShowData(data);
        float fShowData = getStrFlot(showData);
        // Columns 1/4 divide by 1000 when the unit is the mV resource; for example 0.25 shown as
        // 250 comes back as 0.25.
        if (this.mDataIndex == 1 || this.mDataIndex == 4) {
            if (Objects.equals(unit, getString(R.string.measdata_unit_volt_mv))) {
                fShowData = fShowData / 1000f;
            }
        } else if (this.mDataIndex == 2 || this.mDataIndex == 5) {
            if (Objects.equals(unit, getString(R.string.measdata_unit_curr_ma))) {
                fShowData = fShowData / 1000f;
            }
        } else if (this.mDataIndex == 3 || this.mDataIndex == 6) {
            // Columns 3/6 multiply by 1000 for the k resource and divide by 1000 or 1,000,000 for
            // the m and mi resources; for example 2500 shown as 2.5 returns to 2500 when the unit
            // is the k resource.
            if (Objects.equals(unit, getString(R.string.measdata_unit_resi_k))) {
                fShowData = fShowData * 1000f;
            } else if(Objects.equals(unit, getString(R.string.measdata_unit_resi_m))) {
                fShowData = fShowData / 1000f;
            } else if(Objects.equals(unit, getString(R.string.measdata_unit_resi_mi))) {
                fShowData = fShowData / 1000000f;
            }
        }
        return fShowData;
    }
}
