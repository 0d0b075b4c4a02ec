/*
 * Checks the analysis feature under Robolectric from end to end. Records are written straight to
 * the database with Harness.store. Each test then walks from the main screen through the analysis
 * search and the method screen to the result chart, using the Harness click, menu and next
 * helpers. It inspects the chart's lines (the data line first, then reference lines) and the text
 * of the report dialog. Every screen must have started its successor before next() builds it, so
 * each step depends on the one before.
 */
package cn.dorrerio.cd96;

import static cn.dorrerio.cd96.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.dorrerio.cd96.activity.AnalysisResultActivity;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {
    @Before
    public void setUp() throws Exception {
        // Clears the database helper singleton so records from an earlier test's application are
        // not reused.
        newProcess();
    }

    /** Opens analysis from the main screen with its first point and item, and goes to the method screen. */
    private static Activity openMethod() throws Exception {
        Activity analysis = click(MainActivityTest.launch().get(), R.id.main_analysis_btn);
        // The menu item only requests the method activity; next() is what creates it.
        menu(analysis, R.id.analysis_next_step);
        return next(analysis);
    }

    private static void standards(Activity method, int analysisMethod, String std1, String std2, String std3) {
        // The tests use index 1 with upper/lower limits and index 2 with an error range; an empty
        // string leaves that standard blank.
        pick(method, R.id.analysis_method_input, analysisMethod);
        ((EditText) method.findViewById(R.id.analysis_std1_input)).setText(std1);
        ((EditText) method.findViewById(R.id.analysis_std2_input)).setText(std2);
        ((EditText) method.findViewById(R.id.analysis_std3_input)).setText(std3);
    }

    private static List<Line> chart(Activity method) throws Exception {
        // The chart is filled in later, so waitFor idles the looper until at least the data line
        // and one reference line exist.
        menu(method, R.id.analysis_start);
        Activity result = next(method);
        assertTrue(result instanceof AnalysisResultActivity);
        final LineChartView chart = result.findViewById(R.id.analysis_chart);
        waitFor(() -> chart.getLineChartData().getLines().size() > 1);
        // Opens the report dialog that callers read afterwards with dialogMessage.
        menu(result, R.id.analysis_result_report);
        return chart.getLineChartData().getLines();
    }

    /**
     * Gives the y values in the order the chart holds them.
     */
    private static List<Float> ys(Line line) {
        List<Float> ys = new ArrayList<>();
        for (PointValue value : line.getValues()) {
            ys.add(value.getY());
        }
        return ys;
    }

    private static void storeVolts() {
        // Stored oldest first; the chart lists them newest first.
        store("P1", "CD96-001", 0, 0, 240f, 50f, 1f);
        store("P1", "CD96-001", 0, 0, 220f, 50f, 1f);
        store("P1", "CD96-001", 0, 0, 200f, 50f, 1f);
    }

    @Test
    public void maxMinChartAndReport() throws Exception {
        storeVolts();
        List<Line> lines = chart(openMethod());
        assertEquals(3, lines.size());
        assertEquals("[200.0, 220.0, 240.0]", ys(lines.get(0)).toString());
        assertEquals(240f, ys(lines.get(1)).get(0), 0f);
        assertEquals(200f, ys(lines.get(2)).get(0), 0f);
        String report = dialogMessage();
        assertTrue(report, report.contains("数据总数：3个") && report.contains("最大值：240.0V，")
                && report.contains("最小值：200.0V，"));
    }

    @Test
    public void upperLowerLimitsCountQualified() throws Exception {
        storeVolts();
        Activity method = openMethod();
        // Upper limit 230 and lower limit 210: 240 is above, 200 is below and 220 passes, giving 1
        // qualified and 2 not.
        standards(method, 1, "230", "210", "");
        List<Line> lines = chart(method);
        assertEquals(5, lines.size());
        assertEquals(230f, ys(lines.get(1)).get(0), 0f);
        assertEquals(210f, ys(lines.get(2)).get(0), 0f);
        String report = dialogMessage();
        assertTrue(report, report.contains("合格：1个") && report.contains("不合格：2个")
                && report.contains("高于上限：1个") && report.contains("低于下限：1个"));
    }

    @Test
    public void errorRangeUsesTheStandardFrequency() throws Exception {
        // The analysed value is the last one. The two 1700 Hz records give coefficients
        // (2.0-2)/2*100=0 and (2.2-2)/2*100=10 against the standard 2.
        store("P1", "CD96-001", 14, 0, 1700f, 10f, 1f, 2.0f);
        store("P1", "CD96-001", 14, 0, 2000f, 10f, 1f, 9.0f);
        store("P1", "CD96-001", 14, 0, 1700f, 10f, 1f, 2.2f);
        Activity method = openMethod();
        pick(method, R.id.analysis_data_item_input, 2);     // capacitance
        method.findViewById(R.id.analysis_std_freq_1700).performClick();
        // Error range ±5 with standard value 2: the chart shows 10 (newest first) above +5 and 0
        // inside, matching one qualified and one above the limit.
        standards(method, 2, "5", "", "2");
        List<Line> lines = chart(method);
        assertEquals(6, lines.size());
        List<Float> coef = ys(lines.get(0));
        assertEquals(2, coef.size());                         // the 2000 Hz record is left out
        assertEquals(10f, coef.get(0), 0.01f);
        assertEquals(0f, coef.get(1), 0.01f);
        assertEquals(5f, ys(lines.get(1)).get(0), 0f);
        assertEquals(-5f, ys(lines.get(2)).get(0), 0f);
        String report = dialogMessage();
        assertTrue(report, report.contains("合格：1个") && report.contains("高于上限：1个"));
    }

    @Test
    public void everyPressAt2300HzHandsOverThePickedEntry() throws Exception {
        // Readings at 2300 Hz are stored as 1700; the second resistance (index 6) is analysed.
        store("P1", "CD96-001", 16, 0, 1700f, 1f, 1f, 1f, 1f, 1f, 5f);
        store("P1", "CD96-001", 16, 0, 1700f, 1f, 1f, 1f, 1f, 1f, 8f);
        store("P1", "CD96-001", 16, 0, 1700f, 1f, 1f, 1f, 1f, 1f, 3f);
        Activity method = openMethod();
        pick(method, R.id.analysis_data_item_input, 2);     // resistance
        method.findViewById(R.id.analysis_std_freq_2300).performClick();
        standards(method, 1, "7.5", "4.0", "");
        // Pressing start three times on the same method screen must pass the same picked entry to
        // a new result screen each time. On the third press, an empty upper limit is first refused
        // with analysis_dlg_tip and then restored.
        for (int press = 0; press < 3; press++) {
            if (press == 2) {
                standards(method, 1, "", "4.0", "");
                menu(method, R.id.analysis_start);
                assertEquals(method.getString(R.string.analysis_dlg_tip), dialogMessage());
                standards(method, 1, "7.5", "4.0", "");
            }
            // Stored as 5, 8, 3 and shown newest first; with limits 7.5 and 4.0, 8 is above, 3 is
            // below and 5 passes.
            assertEquals("[3.0, 8.0, 5.0]", ys(chart(method).get(0)).toString());
            String report = dialogMessage();
            assertTrue(report, report.contains("合格：1个") && report.contains("高于上限：1个")
                    && report.contains("低于下限：1个"));
        }
    }

    /**
     * Requires y to lie strictly inside the maximum viewport, so a point never sits on the chart's
     * edge.
     */
    private static void assertRangeHolds(Activity method, float y) throws Exception {
        menu(method, R.id.analysis_start);
        final LineChartView chart = ((Activity) next(method)).findViewById(R.id.analysis_chart);
        waitFor(() -> chart.getLineChartData().getLines().size() > 1);
        Viewport v = chart.getMaximumViewport();
        assertTrue(v.toString(), v.bottom < y && y < v.top);
    }

    @Test
    public void theChartRangeHoldsItsPoints() throws Exception {
        store("P1", "CD96-001", 0, 0, 240f, 50f, 1f);
        store("P2", "CD96-001", 0, 0, 0f, 50f, 1f);
        store("P2", "CD96-001", 0, 0, 0f, 50f, 1f);
        Activity method = openMethod();
        standards(method, 2, "5", "", "220");
        // Example: 20/220*100 ≈ 9.09, which must fall between the viewport's bottom and top.
        assertRangeHolds(method, (240f - 220f) / 220f * 100f);   // one record: its coefficient
        Activity analysis = click(MainActivityTest.launch().get(), R.id.main_analysis_btn);
        pick(analysis, R.id.search_measpoint_input, 1);   // P2: all zero
        menu(analysis, R.id.analysis_next_step);
        // All-zero data must still give a viewport whose bottom is below 0 and whose top is above
        // it.
        assertRangeHolds(next(analysis), 0f);
    }

    @Test
    public void theSearchUsesTheModeTheItemFieldShows() throws Exception {
        storeVolts();
        // Two mode-1 records at P1 for item 0, which must not mix with the mode-0 voltages.
        store("P1", "CD96-001", 0, 1, 1.5f, 50f);
        store("P1", "CD96-001", 0, 1, 2.5f, 50f);
        store("P2", "CD96-001", 0, 0, 230f, 50f, 1f);
        store("P2", "CD96-001", 0, 0, 210f, 50f, 1f);
        Activity analysis = click(MainActivityTest.launch().get(), R.id.main_analysis_btn);
        pick(analysis, R.id.search_measitem_input, 0);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 1, 1);   // current mode
        confirm();
        analysis.findViewById(R.id.search_measitem_input).performClick();
        dialog().cancel();                              // the item list closed without a pick
        menu(analysis, R.id.analysis_next_step);
        // After the cancelled item picker, the mode chosen earlier still drives the search, so
        // only the mode-1 records appear, newest first.
        assertEquals("[2.5, 1.5]", ys(chart(next(analysis)).get(0)).toString());
        pick(analysis, R.id.search_measpoint_input, 1);   // P2, its first item in voltage mode
        assertEquals("交直流电压电流 [ V ]", text(analysis, R.id.search_measitem_input));
        menu(analysis, R.id.analysis_next_step);
        // P2's two voltage records, newest first.
        assertEquals("[210.0, 230.0]", ys(chart(next(analysis)).get(0)).toString());
    }

    @Test
    public void emptyStandardAndMissingDataAreRefused() throws Exception {
        storeVolts();
        Activity method = openMethod();
        // An error range with no standard value is refused with analysis_dlg_tip.
        standards(method, 2, "5", "", "");
        menu(method, R.id.analysis_start);
        assertEquals(method.getString(R.string.analysis_dlg_tip), dialogMessage());
        // An upper limit of 200 below a lower limit of 230 gets a different tip,
        // analysis_dlg_tip2.
        standards(method, 1, "200", "230", "");
        menu(method, R.id.analysis_start);
        assertEquals(method.getString(R.string.analysis_dlg_tip2), dialogMessage());

        // store writes records at the current time, so a search over an old two-day window finds
        // nothing and the search screen shows its not-found tip.
        Activity analysis = click(MainActivityTest.launch().get(), R.id.main_analysis_btn);
        ((EditText) analysis.findViewById(R.id.search_date_start_input)).setText("2000-1-1 0:0");
        ((EditText) analysis.findViewById(R.id.search_date_end_input)).setText("2000-1-2 0:0");
        menu(analysis, R.id.analysis_next_step);
        assertEquals(analysis.getString(R.string.search_tip_not_found_data), dialogMessage());
    }
}
