package cn.dorrerio.cd96.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import cn.dorrerio.cd96.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 关于我们：软件和公司名称、产品列表，点击产品打开产品介绍
 */
public class AboutActivity extends AppCompatActivity {
    private static final int[] PRODUCT_TITLES = {R.array.product_titles_1, R.array.product_titles_2,
            R.array.product_titles_3, R.array.product_titles_4, R.array.product_titles_5,
            R.array.product_titles_6, R.array.product_titles_7, R.array.product_titles_8,
            R.array.product_titles_9};

    private List<List<HashMap<String, String>>> mChildList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView appInfo = findViewById(R.id.about_app_info);
        appInfo.setText(getString(R.string.about_app_name1) + "\n" + getString(R.string.app_corp));

        List<HashMap<String, String>> groupList = new ArrayList<>();
        mChildList = new ArrayList<>();
        String[] groupTitles = getResources().getStringArray(R.array.product_titles);
        for (int i = 0; i < groupTitles.length; i++) {
            groupList.add(ManualActivity.titleMap(groupTitles[i]));
            List<HashMap<String, String>> children = new ArrayList<>();
            for (String title : getResources().getStringArray(PRODUCT_TITLES[i])) {
                children.add(ManualActivity.titleMap(title));
            }
            mChildList.add(children);
        }

        ExpandableListView listView = findViewById(R.id.about_product_list);
        listView.setAdapter(new SimpleExpandableListAdapter(this,
                groupList, android.R.layout.simple_expandable_list_item_1, new String[]{"title"}, new int[]{android.R.id.text1},
                mChildList, android.R.layout.simple_list_item_1, new String[]{"title"}, new int[]{android.R.id.text1}));
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(AboutActivity.this, ProductContentActivity.class);
                intent.putExtra("groupPosition", groupPosition);
                intent.putExtra("childPosition", childPosition);
                intent.putExtra("subTitle", mChildList.get(groupPosition).get(childPosition).get("title"));
                startActivity(intent);
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
