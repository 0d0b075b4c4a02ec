/*
 * Looks up a drawable by resource id through ContextCompat, which works across Android API levels.
 */
package cn.dorrerio.cd96.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class Utils {
    /**
     * 按资源ID取得图片
     */
    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }
}
