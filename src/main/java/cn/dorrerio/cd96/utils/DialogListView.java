/*
 * Builds a titled, dismissible list dialog. Builder setters store a title, rows, a Context and an
 * optional item listener. create() reads them once to inflate the dialog_list layout into a
 * DialogListView themed dialog_list_view, fill its ListView through a SimpleAdapter, and make the
 * back button and item taps dismiss the dialog. Setters only record values, so they must run
 * before create() to take effect.
 */
package cn.dorrerio.cd96.utils;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.dorrerio.cd96.R;

import java.util.HashMap;
import java.util.List;

public class DialogListView extends Dialog {

	public DialogListView(@NonNull Context context) {
		super(context);
	}

	public DialogListView(@NonNull Context context, @StyleRes int themeResId) {
		super(context, themeResId);
	}

	public static class Builder {
		private Context mContext;

		private ListView mListView;
		private String mTitle;
		/**
		 * Each map is one row; only its "mainTitle" entry is displayed.
		 */
		private List<HashMap<String, String>> mList;
		private AdapterView.OnItemClickListener onItemClickListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setListItem(List<HashMap<String, String>> list) {
			mList = list;
			return this;
		}

		/**
		 * Replaces the Context that create() inflates and styles with.
		 */
		public Builder setContext(Context context) {
			mContext = context;
			return this;
		}

		public Builder setOnItemClickListener(AdapterView.OnItemClickListener listener) {
			onItemClickListener = listener;
			return this;
		}

		public DialogListView create() {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Declared final so the anonymous listeners below can dismiss this same dialog.
			final DialogListView dialogListView = new DialogListView(mContext, R.style.dialog_list_view);
			View layout = inflater.inflate(R.layout.dialog_list, null);
			dialogListView.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams
					.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			//点击外部可关闭
			dialogListView.setCanceledOnTouchOutside(true);

			//标题
			TextView textView = layout.findViewById(R.id.dlg_list_title);
			textView.setText(mTitle);

			//关闭按钮
			ImageButton imageButton = layout.findViewById(R.id.dlg_list_back);
			imageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogListView.dismiss();
				}
			});

			// Reassigned on every create(), so the field refers to the list of the most recently
			// built dialog.
			mListView = layout.findViewById(R.id.dlg_list);
			// Maps key "mainTitle" to the row's text view: a row {"mainTitle": "Wifi", "id": "3"}
			// shows "Wifi" and ignores "id".
			SimpleAdapter adapter = new SimpleAdapter(mContext, mList, R.layout.dialog_list_item,
					new String[]{"mainTitle"}, new int[]{R.id.dialog_list_item_text});
			mListView.setAdapter(adapter);

			dialogListView.setContentView(layout);
			dialogListView.setCanceledOnTouchOutside(true);
			// Without a listener, tapping a row neither reports the tap nor closes the dialog.
			if (onItemClickListener != null) {
				//设置项的点击事件
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The caller's listener runs first, while the dialog is still showing, and
						// the dialog then closes after every tap.
						onItemClickListener.onItemClick(parent, view, position, id);
						dialogListView.dismiss();
					}
				});
			}

			return dialogListView;
		}
	}
}
