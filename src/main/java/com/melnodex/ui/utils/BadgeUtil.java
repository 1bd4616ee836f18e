package com.melnodex.ui.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;

import com.melnodex.ui.widget.BadgeView;

public class BadgeUtil {
	/**
	 * Badges are keyed by the target view's id, so views that share an id share one BadgeView.
	 */
	private static SparseArray<BadgeView> _map = new SparseArray<BadgeView>();
	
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
		// Hides the badge before forgetting it, so it does not stay on screen untracked.
		_map.delete(id);
	}
	
	public static void setBadge(Context context, View targetView, String msg){
		// Defaults are position 2 and white text on a red background.
		setBadge(context, targetView, msg, 2, Color.WHITE, Color.RED);
	}
	
	public static void setBadge(Context context, View targetView, String msg, int position, int msgColor, int backgroudColor){
		if(targetView == null)
			return;
		int id = targetView.getId();
		BadgeView badgeView = _map.get(id);
		// One BadgeView is created per id and reused, so later calls only update text and colours.
		if(badgeView == null){
			badgeView = new BadgeView(context, targetView);
			_map.append(id, badgeView);
		}
		
		badgeView.setText(msg);
		badgeView.setTextColor(msgColor);
		badgeView.setBadgeBackgroundColor(backgroudColor);
		badgeView.setTextSize(12);
		badgeView.show();
	}
}
