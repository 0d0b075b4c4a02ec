package cn.dorrerio.cd96.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import cn.dorrerio.cd96.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 使用说明：章节列表，点击打开章节内容
 */
public class ManualActivity extends AppCompatActivity {
    //第7至10章（组6至9）的小节标题
    private static final int[] CHILD_TITLES = {R.array.manual_titles_7, R.array.manual_titles_8,
            R.array.manual_titles_9, R.array.manual_titles_10};

    private List<HashMap<String, String>> mGroupList;
    private List<List<HashMap<String, String>>> mChildList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mGroupList = new ArrayList<>();
        mChildList = new ArrayList<>();
        String[] groupTitles = getResources().getStringArray(R.array.manual_titles);
        for (int i = 0; i < groupTitles.length; i++) {
            mGroupList.add(titleMap(groupTitles[i]));
            List<HashMap<String, String>> children = new ArrayList<>();
            if (i >= 6 && i <= 9) {
                for (String subTitle : getResources().getStringArray(CHILD_TITLES[i - 6])) {
                    children.add(titleMap(subTitle));
                }
            }
            mChildList.add(children);
        }

        ExpandableListView listView = findViewById(R.id.manual_list);
        listView.setAdapter(new SimpleExpandableListAdapter(this,
                mGroupList, android.R.layout.simple_expandable_list_item_1, new String[]{"title"}, new int[]{android.R.id.text1},
                mChildList, android.R.layout.simple_list_item_1, new String[]{"title"}, new int[]{android.R.id.text1}));

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (!mChildList.get(groupPosition).isEmpty()) {
                    return false;   //有小节时展开
                }
                openContent(groupPosition, 0);
                return true;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                openContent(groupPosition, childPosition);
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

    private void openContent(int groupPosition, int childPosition) {
        Intent intent = new Intent(this, ManualContentActivity.class);
        intent.putExtra("groupPosition", groupPosition);
        intent.putExtra("childPosition", childPosition);
        intent.putExtra("mainTitle", mGroupList.get(groupPosition).get("title"));
        if (!mChildList.get(groupPosition).isEmpty()) {
            intent.putExtra("subTitle", mChildList.get(groupPosition).get(childPosition).get("title"));
        }
        startActivity(intent);
    }

    static HashMap<String, String> titleMap(String title) {
        HashMap<String, String> map = new HashMap<>();
        map.put("title", title);
        return map;
    }
}
