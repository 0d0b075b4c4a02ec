/*
 * Exercises the search screen and its result list: filters narrowing to one record, paging beyond
 * 500 matches, password-guarded deletion and PDF export. Each test seeds records with store, opens
 * search from the main screen, runs the query through the options menu and reads rows back from
 * the result RecyclerView. Since results arrive in pages after the screen opens, rows waits for
 * the expected adapter count, forces a tall layout so rows exist as child views, and lets a page
 * load started by reaching the bottom settle before anything is read.
 */
package cn.dorrerio.cd96;

import static cn.dorrerio.cd96.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import cn.dorrerio.cd96.db.PasswordTableOp;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Before
    public void setUp() throws Exception {
        newProcess();
        // baseInfo runs after newProcess in every test, so the picker indexes used below refer to
        // its entries.
        baseInfo();
    }

    private static Activity openSearch() throws Exception {
        return click(MainActivityTest.launch().get(), R.id.main_search_btn);
    }

    /**
     * Runs the query from the menu and returns the activity it opens; the search screen stays
     * behind, so a test can change filters and search again.
     */
    private static Activity search(Activity search) throws Exception {
        menu(search, R.id.search_btn);
        return next(search);
    }

    private static RecyclerView rows(Activity result, final int count) throws Exception {
        final RecyclerView list = result.findViewById(R.id.search_result_data_list);
        // The count is polled because the adapter fills after the result screen opens.
        waitFor(() -> list.getAdapter().getItemCount() == count);
        list.measure(0, 0);
        // A 4000-pixel height lets many rows be laid out as children, so row() can reach them by
        // index.
        list.layout(0, 0, 480, 4000);
        // A list that reaches its bottom asks for the next page; let that load end.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        return list;
    }

    private static String row(RecyclerView list, int position) {
        // getChildAt indexes laid-out child views, which match adapter positions while the list
        // sits at its top.
        return ((TextView) list.getChildAt(position).findViewById(R.id.receice_data)).getText().toString();
    }

    @Test
    public void searchFiltersEveryField() throws Exception {
        // Only the first record matches every filter below: the second differs in its fourth
        // argument, the third in point, the fourth in meter.
        store("P1", "CD96-001", 0, 0, 220.5f, 50f, 1.25f);
        store("P1", "CD96-001", 0, 1, 1.5f, 50f);
        store("P2", "CD96-001", 14, 0, 1700f, 12.5f, 0.5f, 2.2f);
        store("P1", "CD96-002", 0, 0, 110f, 50f, 0f);

        Activity search = openSearch();
        pick(search, R.id.search_measpoint_input, 1);
        pick(search, R.id.search_measitem_input, 1);
        confirm();                                      // voltage mode, preselected
        pick(search, R.id.search_department_input, 1);
        pick(search, R.id.search_user_input, 1);
        pick(search, R.id.search_measaim_input, 1);
        pick(search, R.id.search_use_meter_input, 1);
        // The item text shows the unit in brackets with spaces; the result header below quotes it
        // without them.
        assertEquals("交直流电压电流 [ V ]", text(search, R.id.search_measitem_input));
        assertEquals("CD96-001", text(search, R.id.search_use_meter_input));

        Activity result = search(search);
        RecyclerView list = rows(result, 1);
        assertTrue(row(list, 0).contains("交流电压：220.5 V"));
        assertEquals("共1条数据", text(result, R.id.search_result_data));
        String where = text(result, R.id.search_result_info);
        assertTrue(where, where.contains("测量点：P1") && where.contains("测量项目：交直流电压电流[V]")
                && where.contains("部门：信号车间") && where.contains("测量人：张三"));
        search.findViewById(R.id.search_measitem_input).performClick();
        dialog().cancel();                              // the item list closed without a pick
        // With the item dialog cancelled the earlier filter still holds, so the same single record
        // is found.
        rows(search(search), 1);

        pick(search, R.id.search_use_meter_input, 2);   // CD96-002 has no current-mode record
        pick(search, R.id.search_measitem_input, 1);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 1, 1);   // current mode
        // The second item row is picked and confirmed, so the query asks for a mode that meter
        // lacks and the not-found message shows instead of a result screen.
        confirm();
        menu(search, R.id.search_btn);
        assertEquals(search.getString(R.string.search_tip_not_found_data), dialogMessage());

        ((EditText) search.findViewById(R.id.search_date_start_input)).setText("2099-1-1 0:0");
        // The typed start date fails the date check, and no search runs.
        menu(search, R.id.search_btn);
        assertEquals(search.getString(R.string.search_tip_date_not_correct), dialogMessage());
    }

    @Test
    public void moreThan500MatchesLoadInPagesAsTheListScrolls() throws Exception {
        // Values 0 to 519 give 520 records, more than a first page of 500.
        for (int i = 0; i < 520; i++) {
            store("P1", "CD96-001", 0, 0, (float) i, 50f, 1f);
        }
        Activity result = search(openSearch());
        // The header counts all 520 matches while the adapter first holds 500.
        assertEquals("共520条数据", text(result, R.id.search_result_data));
        RecyclerView list = rows(result, 500);
        assertTrue(row(list, 0).contains("交流电压：519.0 V"));    // newest first
        new PasswordTableOp(result).addPassword("123456");
        // Delete mode starts before scrolling, so the second page arrives while selection is
        // active.
        menu(result, R.id.search_result_menu_delete);
        ((EditText) dialog().findViewById(R.id.delete_paaaword_input)).setText("123456");
        confirm();
        list.scrollToPosition(499);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < 3; i++) {                   // several scroll events at the bottom
            // Each pair moves 10 pixels away and back, so the list ends at the bottom again.
            list.scrollBy(0, -10);
            list.scrollBy(0, 10);
        }
        rows(result, 520);
        // The second page adds the remaining 20, with no duplicate load from the repeated events.
        assertEquals(520, list.getAdapter().getItemCount());

        list.scrollToPosition(519);
        rows(result, 520);
        list.findViewHolderForAdapterPosition(519).itemView.performClick();   // loaded after delete mode began
        result.findViewById(R.id.fab).performClick();
        confirm();
        // The single selected row is removed from both the table and the adapter.
        assertEquals(519, stored());
        assertEquals(519, list.getAdapter().getItemCount());
    }

    @Test
    public void deleteAsksForThePasswordAndRemovesTheSelection() throws Exception {
        store("P1", "CD96-001", 0, 0, 1f, 50f, 1f);
        store("P1", "CD96-001", 0, 0, 2f, 50f, 1f);
        store("P1", "CD96-001", 0, 0, 3f, 50f, 1f);
        Activity result = search(openSearch());
        RecyclerView list = rows(result, 3);
        menu(result, R.id.search_result_menu_delete);
        // With no stored password, delete mode is refused with a message.
        assertEquals(result.getString(R.string.search_delete_tip_no_pwd_msg), dialogMessage());

        new PasswordTableOp(result).addPassword("123456");
        menu(result, R.id.search_result_menu_delete);
        Dialog prompt = dialog();
        EditText pwd = prompt.findViewById(R.id.delete_paaaword_input);
        pwd.setText("654321");
        confirm();
        // A wrong password leaves the prompt open with an error on its field.
        assertEquals(result.getString(R.string.search_delete_tip_check_error), pwd.getError().toString());
        pwd.setText("123456");
        confirm();
        assertTrue(!prompt.isShowing());
        // The floating delete button becomes visible once delete mode starts.
        assertEquals(View.VISIBLE, result.findViewById(R.id.fab).getVisibility());

        list.layout(0, 0, 480, 4000);
        // Newest first, rows 0 and 2 hold the values 3 and 1; deleting both leaves the record
        // stored with 2.
        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();
        result.findViewById(R.id.fab).performClick();
        confirm();
        assertEquals(1, list.getAdapter().getItemCount());
        list.layout(0, 0, 480, 4000);
        assertTrue(row(list, 0).contains("交流电压：2.000 V"));
        assertEquals(1, stored());
        assertEquals("共1条数据", text(result, R.id.search_result_data));
    }

    @Test
    public void exportWritesThePdfInDocuments() throws Exception {
        store("测点甲", "CD96-001", 0, 0, 220.5f, 50f, 1.25f);
        store("测点乙", "CD96-001", 14, 0, 1700f, 12.5f, 0.5f, 2.2f);
        Activity result = search(openSearch());
        rows(result, 2);
        menu(result, R.id.search_result_menu_export_pdf);
        String message = dialogMessage();
        // The message ends with the saved path; the name after its last slash must be cd96_,
        // fourteen digits and .pdf.
        String name = message.substring(message.lastIndexOf('/') + 1);
        assertTrue(message, name.matches("cd96_\\d{14}\\.pdf"));

        // The file is read back from the public Documents directory with iText, page by page,
        // pages counting from 1.
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), name);
        PdfReader reader = new PdfReader(pdf.getPath());
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page));
        }
        String all = text.toString();
        // The text must include the app name and corp joined by a hyphen, the query header, both
        // points and their formatted values.
        assertTrue(all, all.contains(result.getString(R.string.about_app_name1) + "-" + result.getString(R.string.app_corp)));
        assertTrue(all, all.contains("查询条件：") && all.contains("测点甲") && all.contains("测点乙")
                && all.contains("交流电压：220.5 V") && all.contains("1700.00"));
    }
}
