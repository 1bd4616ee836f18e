/*
 * Looks up child views by id, casts them to Button or TextView and optionally sets text and click
 * listeners, returning null instead of failing when the parent or child is missing. updateListItem
 * redraws one visible ListView row in place by handing its current child view back to the adapter.
 */
package com.melnodex.ui.utils;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.base.log.AppLog;
import com.melnodex.core.utils.StringUtil;

/**
 * 初始化UI的工具类
 * 
 */
public class InitUIUtils {
	/**
	 * 当前视图中，初始化button
	 * 
	 * @param activity
	 * @param ResId
	 *            id号
	 * @param listener
	 *            监听器 可为空
	 * @return
	 */
	public static Button initButton(Activity activity, int ResId,
			OnClickListener listener) {
		if (activity != null) {
			return innerInitButton(activity.findViewById(ResId), listener);
		}
		return null;
	}

	/**
	 * 子视图中，初始化button
	 * 
	 * @param view
	 * @param ResId
	 *            id号
	 * @param listener
	 *            监听器 可为空
	 * @return
	 */
	public static Button initButton(View view, int ResId,
			OnClickListener listener) {
		if (view != null) {
			return innerInitButton(view.findViewById(ResId), listener);
		}
		return null;
	}

	private static Button innerInitButton(View view, OnClickListener listener) {
		if (view != null) {
			// The cast is unchecked, so an id naming a view that is not a Button throws
			// ClassCastException.
			Button btn = (Button) view;
			if (listener != null) {
				btn.setOnClickListener(listener);
			}
			return btn;
		}
		return null;
	}

	public static void setText(TextView tv, String text) {
		if (tv != null) {
			tv.setText(text);
		}
	}

	public static TextView initTextView(View view, int ResId) {
		return initTextView(view, ResId, "", null);
	}

	public static TextView initTextView(View view, int ResId, String text) {
		return initTextView(view, ResId, text, null);
	}

	public static TextView initTextView(View view, int ResId, String text,
			OnClickListener listener) {
		TextView tx = null;
		if (view != null) {
			View itemView = view.findViewById(ResId);
			if (itemView != null) {
				tx = (TextView) itemView;
				if (!StringUtil.isNullOrEmpty(text)) {
					tx.setText(text);
				}
				if (listener != null) {
					tx.setOnClickListener(listener);
				}
			}
		}
		return tx;
	}

	// 只刷新ListView中指定位置的item，该item不可见时不做处理
	public static void updateListItem(ListView listView, BaseAdapter adapter,
			int position) {
		if (listView == null || adapter == null) {
			return;
		}
		int start = listView.getFirstVisiblePosition();
		int end = listView.getLastVisiblePosition();
		// Adapter positions exclude header rows but the visible range counts them; e.g. with 2
		// headers, first visible 3 and adapter position 4, the row is list position 6 and child
		// index 3.
		position += listView.getHeaderViewsCount();
		if (position >= start && position <= end) {
			try {
				View mView = listView.getChildAt(position - start);
				if (mView != null) {
					// The row's current view is passed back to be rebound in place; the view
					// getView returns is ignored.
					adapter.getView(position - listView.getHeaderViewsCount(),
							mView, listView);
				}
			} catch (Exception e) {
				// Any exception while rebinding is logged and swallowed.
				AppLog.i("initUI", "更新进度失败");
			}
		}
	}
}
