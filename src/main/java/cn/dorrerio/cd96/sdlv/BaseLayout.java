/*
 * Abstract FrameLayout base that keeps an SDMenuItem for subclasses, which build their views and
 * expose an image and a text view.
 */
package cn.dorrerio.cd96.sdlv;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class BaseLayout extends FrameLayout {
	protected SDMenuItem mMenuItem;

	protected BaseLayout(Context context, SDMenuItem menuItem) {
		super(context);
		mMenuItem = menuItem;
	}

	protected abstract void build();

	public abstract ImageView getImageView();

	public abstract TextView getTextView();

}
