/*
 * Checks the manual and about screens, both reached from the main screen and built on expandable
 * lists whose rows open a detail activity. Taps go through performItemClick with flat positions
 * computed from packed group or child positions. The tests compare the detail screen's text and
 * title with the string resources for the tapped row, and on the about side also the product
 * image, shown for one product and hidden for another.
 */
package cn.dorrerio.cd96;

import static cn.dorrerio.cd96.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManualAboutTest {
    @Before
    public void setUp() throws Exception {
        newProcess();
    }

    private static void tapGroup(ExpandableListView list, int group) {
        // getFlatListPosition turns the packed group position into the row index the list view
        // clicks.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
    }

    private static void tapChild(ExpandableListView list, int group, int child) {
        // The group is expanded first so its children have rows in the flat list to click.
        list.expandGroup(group);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    @Test
    public void manualOpensChaptersAndEntries() throws Exception {
        Activity manual = click(MainActivityTest.launch().get(), R.id.main_manual_btn);
        ExpandableListView list = manual.findViewById(R.id.manual_list);
        // 11 chapter groups, of which group 9 has three child entries.
        assertEquals(11, list.getExpandableListAdapter().getGroupCount());
        assertEquals(3, list.getExpandableListAdapter().getChildrenCount(9));

        tapGroup(list, 2);
        Activity chapter = next(manual);
        // Indexes count from zero while resource names count from one: group 2 shows
        // manual_content_3 and the third title.
        assertEquals(manual.getString(R.string.manual_content_3), text(chapter, R.id.manual_content));
        assertEquals(manual.getResources().getStringArray(R.array.manual_titles)[2], chapter.getTitle().toString());

        tapChild(list, 6, 4);
        Activity entry = next(manual);
        // Group 6 child 4 maps to manual_content_7_5 and the fifth entry of manual_titles_7, the
        // same shift by one at both levels.
        assertEquals(manual.getString(R.string.manual_content_7_5), text(entry, R.id.manual_content));
        assertEquals(manual.getResources().getStringArray(R.array.manual_titles_7)[4], entry.getTitle().toString());
    }

    @Test
    public void aboutShowsCompanyAndProducts() throws Exception {
        Activity about = click(MainActivityTest.launch().get(), R.id.main_about_us_btn);
        assertEquals(about.getString(R.string.about_app_name1) + "\n" + about.getString(R.string.app_corp),
                text(about, R.id.about_app_info));
        ExpandableListView list = about.findViewById(R.id.about_product_list);
        // Expected child counts for the nine product groups, in group order.
        int[] counts = {6, 6, 7, 3, 2, 1, 1, 2, 1};
        for (int group = 0; group < counts.length; group++) {
            assertEquals(counts[group], list.getExpandableListAdapter().getChildrenCount(group));
        }

        tapChild(list, 0, 1);
        Activity product = next(about);
        ImageView image = product.findViewById(R.id.products_content_img);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
        // The shadow records which drawable resource the image came from, so the check names the
        // exact picture for group 0 child 1.
        assertEquals(R.drawable.product_cd96_25, org.robolectric.Shadows.shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(about.getString(R.string.product_content_1_6), text(product, R.id.products_content_text));
        // The title counts group and child from one, giving 1-2 for group 0 child 1.
        assertEquals("产品 1-2", product.getTitle().toString());

        tapChild(list, 1, 3);
        product = next(about);
        // Group 1 child 3 has no picture, so the image view is gone rather than blank.
        assertEquals(View.GONE, product.findViewById(R.id.products_content_img).getVisibility());
        assertEquals(about.getString(R.string.product_content_2_4), text(product, R.id.products_content_text));
    }
}
