/*
 * Shows one manual page, chosen by the intent extras groupPosition and childPosition. The group
 * picks which title extra is shown, and getContentStr maps the pair of positions to a string
 * resource that fills the single text view.
 */
package cn.dorrerio.cd96.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import cn.dorrerio.cd96.R;

public class ManualContentActivity extends AppCompatActivity {
    /**
     * Both default to 0 and are overwritten from the intent in onCreate.
     */
    private int mGroupPosition = 0;
    private int mChildPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manual_content);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A missing extra reads as 0, so a bare launch shows group 0's page.
        mGroupPosition = getIntent().getIntExtra("groupPosition", 0);
        mChildPosition = getIntent().getIntExtra("childPosition", 0);

        String mainTitle = getIntent().getStringExtra("mainTitle");
        String subTitle = getIntent().getStringExtra("subTitle");
        // Groups 6 and up, except 10, use the sub title. For example, group 7 shows subTitle,
        // while group 3 and group 10 show mainTitle.
        if (mGroupPosition >= 6 && mGroupPosition != 10) {
            setTitle(subTitle);
        }
        else {
            setTitle(mainTitle);
        }

        showContent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes this screen. The item is still passed to the superclass
            // afterwards.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showContent() {
        TextView textView = findViewById(R.id.manual_content);

        String contentStr = getContentStr();
        textView.setText(contentStr);
    }

    /**
     * Groups 0–5 and 10 ignore the child position and are stored in contentStr. Groups 6–9 return
     * a child's string directly. Group 6 has children 0–5, group 7 has 0–1, and groups 8 and 9
     * have 0–2. Any pair outside these, such as group 7 child 2, group 11 or a negative group,
     * reaches the final return with the empty string, so the page shows no text.
     */
    private String getContentStr() {
        String contentStr = "";

        if (mGroupPosition == 0)
            contentStr = getString(R.string.manual_content_1);
        else if (mGroupPosition == 1)
            contentStr = getString(R.string.manual_content_2);
        else if (mGroupPosition == 2)
            contentStr = getString(R.string.manual_content_3);
        else if (mGroupPosition == 3)
            contentStr = getString(R.string.manual_content_4);
        else if (mGroupPosition == 4)
            contentStr = getString(R.string.manual_content_5);
        else if (mGroupPosition == 5)
            contentStr = getString(R.string.manual_content_6);
        else if (mGroupPosition == 6) {
            if (mChildPosition == 0) {
                return getString(R.string.manual_content_7_1);
            } else if (mChildPosition == 1) {
                return getString(R.string.manual_content_7_2);
            } else if (mChildPosition == 2) {
                return getString(R.string.manual_content_7_3);
            } else if (mChildPosition == 3) {
                return getString(R.string.manual_content_7_4);
            } else if (mChildPosition == 4) {
                return getString(R.string.manual_content_7_5);
            } else if (mChildPosition == 5) {
                return getString(R.string.manual_content_7_6);
            }
        } else if (mGroupPosition == 7) {
            if (mChildPosition == 0) {
                return getString(R.string.manual_content_8_1);
            } else if (mChildPosition == 1) {
                return getString(R.string.manual_content_8_2);
            }
        } else if (mGroupPosition == 8) {
            if (mChildPosition == 0) {
                return getString(R.string.manual_content_9_1);
            } else if (mChildPosition == 1) {
                return getString(R.string.manual_content_9_2);
            } else if (mChildPosition == 2) {
                return getString(R.string.manual_content_9_3);
            }
        } else if (mGroupPosition == 9) {
            if (mChildPosition == 0) {
                return getString(R.string.manual_content_10_1);
            } else if (mChildPosition == 1) {
                return getString(R.string.manual_content_10_2);
            } else if (mChildPosition == 2) {
                return getString(R.string.manual_content_10_3);
            }
        } else if (mGroupPosition == 10) {
            contentStr = getString(R.string.manual_content_11);
        }

        return contentStr;
    }
}
