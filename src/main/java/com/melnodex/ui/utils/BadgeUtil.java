/*
 * Keeps one BadgeView per view id in two static maps and shows, hides or drops badges on target
 * views. setBadge reuses the stored badge for an id unless the stored target is a different View
 * object, and clearBadge hides the badge before removing both entries.
 */
package com.melnodex.ui.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;

import com.melnodex.ui.widget.BadgeView;

public class BadgeUtil {
	/**
	 * Badges are keyed by the target view's id; a new BadgeView is made when the view for an id changes.
	 */
	private static SparseArray<BadgeView> _map = new SparseArray<BadgeView>();
	private static SparseArray<View> _targets = new SparseArray<View>();
	
	public static void hideBadge(Context context, View targetView){
		int id = targetView.getId();
		BadgeView badgeView = _map.get(id);
		if(badgeView != null){
			badgeView.hide();
		}
	}
	
	public static void clearBadge(Context context, View targetView){
		int id = targetView.getId();
		hideBadge(context, targetView);
		_map.delete(id);
		_targets.delete(id);
	}
	
	public static void setBadge(Context context, View targetView, String msg){
		setBadge(context, targetView, msg, 2, Color.WHITE, Color.RED);
	}
	
	public static void setBadge(Context context, View targetView, String msg, int position, int msgColor, int backgroudColor){
		if(targetView == null)
			return;
		int id = targetView.getId();
		BadgeView badgeView = _map.get(id);
		// A recreated view, or another view with the same id, gets a fresh badge instead of
		// drawing on the old view.
		if(badgeView == null || _targets.get(id) != targetView){
			badgeView = new BadgeView(context, targetView);
			_map.put(id, badgeView);
			_targets.put(id, targetView);
		}
		
		badgeView.setText(msg);
		badgeView.setTextColor(msgColor);
		badgeView.setBadgeBackgroundColor(backgroudColor);
		// Text size is fixed at 12 for every badge.
		badgeView.setTextSize(12);
		badgeView.show();
	}
}
