/*
 * Shows the detail screen for one product, chosen by a group index and a child index passed as
 * Intent extras, with the screen title taken from the "subTitle" extra. onCreate reads both
 * indices, asks getImgId for a drawable resource and getProductsContent for a text resource, then
 * fills an image view and a scrolling text view. The image lookup returns -1 for pairs it has no
 * case for, which hides the image, while the text lookup indexes a jagged table directly. The Up
 * arrow in the action bar finishes the activity.
 */
package cn.dorrerio.cd96.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorrerio.cd96.R;
import cn.dorrerio.cd96.utils.Utils;

public class ProductContentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_content);

        // The action bar can be absent depending on the theme, so the Up arrow is enabled only
        // when one exists; its clicks arrive in onOptionsItemSelected as android.R.id.home.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //第几组第几项
        int mGroupPosition = getIntent().getIntExtra("groupPosition",0);
        // Both indices default to 0 when the extra is missing, so a launch without them shows
        // group 0, item 0.
        int mChildPosition = getIntent().getIntExtra("childPosition",0);
        String subTitle = getIntent().getStringExtra("subTitle");
        setTitle(subTitle);


        ImageView imageView = findViewById(R.id.products_content_img);
        int imgId = getImgId(mGroupPosition,mChildPosition);
        // -1 is getImgId's marker for a pair with no image, for example any item of group 1; GONE
        // removes the view from the layout instead of leaving an empty gap above the text.
        if (imgId == -1) {
            imageView.setVisibility(View.GONE);
        } else {
            ((ImageView) findViewById(R.id.products_content_img)).setImageDrawable(Utils.getDrawable(this, imgId));
        }

        TextView textView = findViewById(R.id.products_content_text);
        // ScrollingMovementMethod lets the TextView scroll its own text when it is longer than the
        // view's height.
        textView.setMovementMethod(new ScrollingMovementMethod());

        textView.setText(getProductsContent(mGroupPosition,mChildPosition));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The call still falls through to super, so the return value comes from the
                // superclass for Up as for every other item.
                finish();
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps a group/child pair to a drawable through nested switches; any unmatched pair keeps the
     * initial -1, and no case covers group 1, so every item there has no image. For example (2, 5)
     * gives product_11_1, while (5, 1) gives -1.
     */
    private int getImgId(int groupPosition, int childPosition) {
        int imgId = -1;
        switch (groupPosition){
            case 0:
                switch (childPosition){
                    case 0:imgId = R.drawable.product_1;break;
                    case 1:imgId = R.drawable.product_cd96_25;break;
                    case 2:imgId = R.drawable.product_3h;break;
                    case 3:imgId = R.drawable.product_12;break;
                    case 4:imgId = R.drawable.product_13;break;
                    case 5:imgId = R.drawable.product_11_2;break;
                }
                break;
            case 3:
                switch (childPosition){
                    case 0:imgId = R.drawable.product_5;break;
                    case 1:imgId = R.drawable.product_5_1;break;
                    case 2:imgId = R.drawable.product_14;break;
                }
                break;
            case 4:
                switch (childPosition){
                    case 0:imgId = R.drawable.product_3;break;
                    case 1:imgId = R.drawable.product_4;break;
                    case 2:imgId = R.drawable.product_15;break;
                }
                break;
            case 2:
                switch (childPosition){
                    case 0:imgId = R.drawable.product_6;break;
                    case 1:imgId = R.drawable.product_7;break;
                    case 2:imgId = R.drawable.product_8;break;
                    case 3:imgId = R.drawable.product_9;break;
                    case 4:imgId = R.drawable.product_10;break;
                    case 5:imgId = R.drawable.product_11_1;break;
                    case 6:imgId = R.drawable.product_11;break;
                }
                break;
            case 5:
                switch (childPosition){
                    // Group 5 item 0 shows the same drawable as group 4 item 2.
                    case 0:imgId = R.drawable.product_15;break;
                }
                break;
            case 6:
                switch (childPosition){
                    case 0:imgId = R.drawable.product_16;break;
                }
                break;
            case 7:
                switch (childPosition){
                    case 0:imgId = R.drawable.product_17;break;
                    case 1:imgId = R.drawable.product_18;break;
                }
                break;
            case 8:
                switch (childPosition){
                    case 0:imgId = R.drawable.product_8805;break;
                }
                break;
        }

        return imgId;
    }

    /**
     * Row i of the table holds the text resources for group i in child order, with row lengths 6,
     * 6, 7, 3, 2, 1, 1, 2 and 1. The lookup is a plain array index, so a groupPosition outside 0
     * to 8 or a childPosition past its row's length throws ArrayIndexOutOfBoundsException; there
     * is no -1 style fallback as in getImgId.
     */
    private String getProductsContent(int groupPosition, int childPosition) {
        String str = "";

        // Position in a row, not the resource suffix, decides the match: (0, 1) resolves to
        // product_content_1_6 and (0, 2) to product_content_1_2.
        int[][] stringContentId = {
                {
                        R.string.product_content_1_1,
                        R.string.product_content_1_6,
                        R.string.product_content_1_2,
                        R.string.product_content_1_3,
                        R.string.product_content_1_4,
                        R.string.product_content_1_5,
                },
                {
                        R.string.product_content_2_1,
                        R.string.product_content_2_2,
                        R.string.product_content_2_3,
                        R.string.product_content_2_4,
                        R.string.product_content_2_5,
                        R.string.product_content_2_6,
                },
                {
                        R.string.product_content_3_1,
                        R.string.product_content_3_2,
                        R.string.product_content_3_3,
                        R.string.product_content_3_4,
                        R.string.product_content_3_5,
                        R.string.product_content_3_6,
                        R.string.product_content_3_7,
                },
                {
                        R.string.product_content_4_1,
                        R.string.product_content_4_2,
                        R.string.product_content_4_3,
                },
                {
                        R.string.product_content_5_1,
                        R.string.product_content_5_2,
                },
                {
                        R.string.product_content_6_1,
                },
                {
                        R.string.product_content_7_1,
                },
                {
                        R.string.product_content_8_1,
                        R.string.product_content_8_2,
                },
                {
                        R.string.product_content_9_1,
                },
        };

        // getString resolves the id against the current configuration's resources, so the text
        // follows the device locale.
        str = getString(stringContentId[groupPosition][childPosition]);

        return str;
    }
}
