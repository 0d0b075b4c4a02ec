/*
 * Lets the user pick a data item, an analysis method, standard values and, for some measurement
 * codes, a standard frequency, then checks the input and opens AnalysisResultActivity. onCreate
 * reads the SearchField extra, seeds a default AnalysisField, and calls initUI and then
 * updateData, which fills the two pick lists and sets the default text. The list dialogs and the
 * radio group write each choice into mAnalysisField and refresh which inputs and unit labels show.
 * The start menu item runs startSearch, which passes the SearchField and a fresh AnalysisField
 * built from the current choices.
 */
package cn.dorrerio.cd96.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.dorrerio.cd96.R;
import cn.dorrerio.cd96.bin.AnalysisField;
import cn.dorrerio.cd96.bin.MeasItem;
import cn.dorrerio.cd96.bin.MeasItems;
import cn.dorrerio.cd96.bin.SearchField;
import cn.dorrerio.cd96.utils.DialogListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分析方法设置Activity
 *
 */
public class AnalysisMethodActivity extends AppCompatActivity {

    /**
     * Read from the "searchField" extra in onCreate; its code and mode drive the list filtering
     * and index shifts, and it is passed on unchanged.
     */
    private SearchField mSearchField;
    /**
     * Holds the live choices: data index, method, standard frequency and, once a check passes, the
     * standard value strings.
     */
    private AnalysisField mAnalysisField;

    private EditText mDataItemInput; // 数据项
    private EditText mAnalysisMethodInput; // 分析方法
    private EditText mStd1Input; // 标准值1
    private TextView mStd1UnitTv; // 标准值1-单位
    private EditText mStd2Input; // 标准值2
    private TextView mStd2UnitTv;
    private TextInputLayout mStd1InputLayout; // 标准值1布局
    private TextInputLayout mStd2InputLayout;
    private EditText mStd3Input; // 标准值3-仅判断系数用
    private TextInputLayout mStd3InputLayout;
    private TextView mStd3UnitTv;
    private RadioGroup mRadioGroup; // 标准频率组

    /**
     * Each map has the single key DLG_MAP_KEY, the shape DialogListView is given here; entries are
     * filtered by measurement code, so a dialog position is not always a MeasItem index.
     */
    private List<HashMap<String, String>> mMeasDataList; // 测量项列表数据集合
    private List<HashMap<String, String>> mMethodList; // 分析方法-列表数据
    private MeasItem mMeasItem; // 测量项名称、单位等信息

    /**
     * Key used both when building the dialog maps and when reading the picked text back.
     */
    private static final String DLG_MAP_KEY = "mainTitle";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis_method);

        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); // 左上角带有返回图标
        }

        // 获取前一个界面传来的参数
        mSearchField = getIntent().getParcelableExtra("searchField");
        // Arguments follow the order used in startSearch (index, method, three standard strings,
        // frequency): index 0, method 0, empty values and the 1700 frequency.
        mAnalysisField = new AnalysisField(0, 0, "", "", "", (float) 1700.0);

        // initUI must run before updateData, because updateData writes the default text into the
        // views it finds.
        initUI();
        updateData();

        int code = mSearchField.getMeasItemCode();
        // For these codes updateData drops list entry 0, so the default shown entry is MeasItem
        // index 1; other codes hide the frequency choice and keep 1700.
        if((code >= 14 && code <= 20) || (code == 29)){
            mAnalysisField.setMeasDataIndex(1);
        }else{
            LinearLayout freqLayout = findViewById(R.id.analysis_std_freq_layout);
            freqLayout.setVisibility(View.GONE);
        }

        mDataItemInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list opens no dialog.
                if(mMeasDataList.size() > 0){
                    DialogListView.Builder builder = new DialogListView.Builder(AnalysisMethodActivity.this);
                    builder.setTitle(getString(R.string.analysis_meas_item));
                    builder.setListItem(mMeasDataList);
                    builder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mDataItemInput.setText(mMeasDataList.get(position).get(DLG_MAP_KEY));
                            int code = mSearchField.getMeasItemCode();
                            // Turns a position in the filtered list back into a MeasItem index:
                            // entry 0 was dropped, so position 0 becomes 1, and for codes 15 to 20
                            // positions 0, 1 and 2 become 1, 2 and 3.
                            if((code == 14) || (code == 29)){
                                position += 1;
                            }else if(code >= 15 && code <= 20){
                                position += 1;
                            }

                            mAnalysisField.setMeasDataIndex(position);
                            // Refreshes the unit labels from the index just stored.
                            showUintTv();
                        }
                    });
                    builder.create().show();
                }
            }
        });

        mAnalysisMethodInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mMethodList.size() > 0){
                    DialogListView.Builder builder = new DialogListView.Builder(AnalysisMethodActivity.this);
                    builder.setTitle(getString(R.string.analysis_method_title));
                    builder.setListItem(mMethodList);
                    builder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mAnalysisMethodInput.setText(mMethodList.get(position).get(DLG_MAP_KEY));
                            // The dialog position is the method number itself (0 none, 1 upper and
                            // lower values, 2 coefficient); it is stored first because showUintTv
                            // reads it back.
                            mAnalysisField.setAnalysisMethod(position);
                            showJudgeUi(position);
                            showUintTv();
                        }
                    });
                    builder.create().show();
                }
            }
        });

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Any other id leaves the stored frequency as it was.
                if (checkedId == R.id.analysis_std_freq_1700){
                    mAnalysisField.setStdFreq((float) 1700.0);
                }else if(checkedId == R.id.analysis_std_freq_2300){
                    mAnalysisField.setStdFreq((float) 2300.0);
                }else if (checkedId == R.id.analysis_std_freq_2000){
                    mAnalysisField.setStdFreq((float) 2000.0);
                }else if(checkedId == R.id.analysis_std_freq_2600){
                    mAnalysisField.setStdFreq((float) 2600.0);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.analysis_menu, menu);
        // Only the item at position 2 of the analysis_menu resource is shown; this relies on the
        // item order in that resource.
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(true);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){

            // The back arrow and the previous-step item both close this screen.
            case android.R.id.home:
            case R.id.analysis_previous_step:
                finish();
                break;

            case R.id.analysis_start:
                startSearch();
                break;

            default:
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 初始化界面UI
     *
     */
    private void initUI(){

        mDataItemInput = findViewById(R.id.analysis_data_item_input);
        mAnalysisMethodInput = findViewById(R.id.analysis_method_input);

        mStd1Input = findViewById(R.id.analysis_std1_input);
        mStd1UnitTv = findViewById(R.id.analysis_data_unit_tv);
        mStd2Input = findViewById(R.id.analysis_std2_input);
        mStd2UnitTv = findViewById(R.id.analysis_judge_data_unit_tv);
        mStd1InputLayout = findViewById(R.id.analysis_std1_layout);
        mStd2InputLayout = findViewById(R.id.analysis_std2_layout);

        mStd3Input = findViewById(R.id.analysis_std3_input);
        mStd3InputLayout = findViewById(R.id.analysis_std3_layout);
        mStd3UnitTv = findViewById(R.id.analysis_std_unit_tv);

        mRadioGroup = findViewById(R.id.analysis_std_freq_grout);

        mDataItemInput.setCursorVisible(false); // 隐藏光标
        // Without focus a tap reaches the click listener, which opens the pick dialog instead of a
        // keyboard.
        mDataItemInput.setFocusable(false); // 不使输入框获取焦点，避免直接编辑
        mAnalysisMethodInput.setCursorVisible(false);
        mAnalysisMethodInput.setFocusable(false);

        // Method 0 is the default, so all standard inputs start hidden; showUintTv then changes
        // nothing, since it only acts for methods 1 and 2.
        showJudgeUi(0);
        showUintTv();
    }


    /**
     * 根据选择的分析方法，来判断显示哪些视图对象
     *
     * @param type 分析方法类型
     */
    private void showJudgeUi(int type){

        // Everything is made visible first so each call starts from the same state, whatever was
        // hidden by the previous method.
        mStd1InputLayout.setVisibility(View.VISIBLE);
        mStd2InputLayout.setVisibility(View.VISIBLE);
        mStd3InputLayout.setVisibility(View.VISIBLE);

        mStd1UnitTv.setVisibility(View.VISIBLE);
        mStd2UnitTv.setVisibility(View.VISIBLE);
        mStd3UnitTv.setVisibility(View.VISIBLE);

        TextView ceofUintTv = findViewById(R.id.analysis_ceof_uint);
        ceofUintTv.setVisibility(View.GONE);

        // Method 0 needs no standard values, so all inputs and unit labels are hidden.
        if(type == 0){
            mStd1InputLayout.setVisibility(View.GONE);
            mStd2InputLayout.setVisibility(View.GONE);
            mStd3InputLayout.setVisibility(View.GONE);

            mStd1UnitTv.setVisibility(View.GONE);
            mStd2UnitTv.setVisibility(View.GONE);
            mStd3UnitTv.setVisibility(View.GONE);

        }else if(type == 1){

            // Upper and lower values use the first two inputs; their text is cleared so values
            // typed for another method do not carry over.
            mStd1Input.setText("");
            mStd2Input.setText("");
            mStd3InputLayout.setVisibility(View.GONE);
            mStd3UnitTv.setVisibility(View.GONE);
            mStd1InputLayout.setHint(getString(R.string.analysis_method_up_val));

        }else if(type == 2){

            // Coefficient mode uses the first and third inputs and shows the coefficient unit
            // label in place of the second input.
            mStd2InputLayout.setVisibility(View.GONE);
            mStd2UnitTv.setVisibility(View.GONE);
            ceofUintTv.setVisibility(View.VISIBLE);

            mStd1Input.setText("");
            mStd3Input.setText("");
            mStd1InputLayout.setHint(getString(R.string.analysis_method_coef_val));
        }
    }

    /**
     * 更新、获取需要显示的数据项和分析方法等数据
     *
     */
    private void  updateData(){

        mMeasDataList = new ArrayList<>();
        mMethodList = new ArrayList<>();
        int code = mSearchField.getMeasItemCode();
        int mode = mSearchField.getMeasItemMode();
        // MeasItems picks the measurement item for this code and mode; its name and unit lists are
        // indexed in step.
        MeasItems measItems = new MeasItems(code, mode);
        mMeasItem = measItems.getMeasItem();

        List<Integer> list = mMeasItem.getMeasDataNameList();
        for (int i = 0; i < list.size(); i++) {
            HashMap<String, String> map = new HashMap<>();
            map.put(DLG_MAP_KEY, getString(list.get(i)));

            // Codes 14 and 29 drop name 0; codes 15 to 20 also drop names 4, 5 and 6; all other
            // codes keep every name.
            if ((code == 14) || (code == 29)){
                if(i != 0){
                    mMeasDataList.add(map);
                }
            }else if(code >= 15 && code <= 20) {
                if ((i != 0) && (i != 4) && (i != 5) && (i != 6)){
                    mMeasDataList.add(map);
                }
            }else{
                mMeasDataList.add(map);
            }
        }

        String[] methodName = getResources().getStringArray(R.array.analysis_method_array);
        for(String str: methodName){
            HashMap<String, String> map = new HashMap<>();
            map.put(DLG_MAP_KEY, str);
            mMethodList.add(map);
        }

        // The first entry of each list is shown by default, matching the starting index set in
        // onCreate.
        mDataItemInput.setText(mMeasDataList.get(0).get(DLG_MAP_KEY)); // 设置默认值
        mAnalysisMethodInput.setText(mMethodList.get(0).get(DLG_MAP_KEY));
    }

    /**
     * 开始分析，判断输入是否合法，并跳转下一个Activity
     *
     */
    private void startSearch(){

        // errorType stays -1 when input is valid; 0 means a required value is empty, 1 means the
        // second value is greater than the first, 2 means a value is not a number.
        int analysisType = mAnalysisField.getAnalysisMethod();
        String std1Str = mStd1Input.getText().toString();
        String std2Str = mStd2Input.getText().toString();
        String std3Str = mStd3Input.getText().toString();
        int errorType = -1;

        // 2300和2600频率分析时索引做特殊处理
        int index = mAnalysisField.getMeasDataIndex();
        int code = mSearchField.getMeasItemCode();
        if((code >= 15) && (code <= 20)){
            float freq = mAnalysisField.getStdFreq();
            if((freq == (float)2300.0) || (freq == (float)2600.0)){
                // Moves the handed-over index 3 places on, e.g. 2 becomes 5. The picked index in
                // mAnalysisField stays, so every press starts from it.
                index += 3;
            }
        }

        // Method 0 takes no standard values and skips every check.
        if(analysisType > 0){
            if(analysisType == 2){ // 判断系数
                if(std1Str.equals("") || std3Str.equals("")){
                    errorType = 0;
                }else{
                    if(!isNumber(std1Str) || !isNumber(std3Str)){
                        errorType = 2;
                    }
                }
            }else if (analysisType == 1){ // 上下值
                if(std1Str.equals("") || std2Str.equals("")){
                    errorType = 0;
                }else{
                    if(isNumber(std1Str) && isNumber(std2Str)){
                        float val1 = Float.parseFloat(std1Str);
                        float val2 = Float.parseFloat(std2Str);
                        // The second (lower) value may not exceed the first; for example 5 and 8
                        // gives error 1, while 8 and 5 passes.
                        if(val2 > val1){
                            errorType = 1;
                        }
                    }else{
                        errorType = 2;
                    }
                }
            }
        }

        if(errorType > -1){
            String showStr;
            if(errorType == 1){
                showStr = getString(R.string.analysis_dlg_tip2);
            }else if(errorType == 2){
                showStr = getString(R.string.analysis_dlg_tip4);
            } else{
                showStr = getString(R.string.analysis_dlg_tip);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.comm_alert_title);
            builder.setMessage(showStr);
            builder.setPositiveButton(R.string.comm_alert_btn_ok, null);
            builder.show();
        }else{

            // The strings are kept in mAnalysisField, but the result screen gets a new
            // AnalysisField built with the shifted index.
            mAnalysisField.setMstdValue1(std1Str);
            mAnalysisField.setMstdValue2(std2Str);
            mAnalysisField.setMstdValue3(std3Str);

            Intent intent = new Intent(this, AnalysisResultActivity.class);
            Bundle bn = new Bundle();
            bn.putParcelable("searchField", mSearchField);
            bn.putParcelable("analysisField", new AnalysisField(index, analysisType, std1Str, std2Str,
                    std3Str, mAnalysisField.getStdFreq()));
            intent.putExtras(bn);
            startActivity(intent);
        }
    }

    /**
     * 显示测量项单位
     */
    private void showUintTv(){

        // Method 0 leaves the labels as they are.
        int type = mAnalysisField.getAnalysisMethod();
        if(type == 1){
            // The stored index is used directly on the MeasItem unit list, so it must already be a
            // MeasItem index, not a filtered dialog position.
            int nUnitIndex = mAnalysisField.getMeasDataIndex();
            String unitstr = getString(R.string.comm_uint) + "：" +
                    getString(mMeasItem.getMeasDataUnitList().get(nUnitIndex));
            mStd1UnitTv.setText(unitstr);
            mStd2UnitTv.setText(unitstr);

        }else if (type == 2){
            int nUnitIndex = mAnalysisField.getMeasDataIndex();
            String unitstr = getString(R.string.comm_uint) + "：" +
                    getString(mMeasItem.getMeasDataUnitList().get(nUnitIndex));
            String unitStr1 = getString(R.string.comm_uint) + "：" +
                    getString(R.string.comm_uint_coef);

            // In coefficient mode the first value is a coefficient, so it gets the coefficient
            // unit and the third input gets the data item's unit.
            mStd1UnitTv.setText(unitStr1);
            mStd2UnitTv.setText(unitStr1);
            mStd3UnitTv.setText(unitstr);
        }
    }

    /**
     * 判断字符串是否为数字
     *
     * @param in 需要判断的字符串
     * @return 是返回true，否则返回false
     */
    public static boolean isNumber(String in) {
        // The whole string must match: optional leading minus, digits, then an optional dot
        // followed by digits; "-2" and "3.5" pass, while ".5", "3.", "+1" and "1e3" fail.
        String regEx = "-[0-9]+(\\.[0-9]+)?|[0-9]+(\\.[0-9]+)?";
        return in.matches(regEx);
    }

}
