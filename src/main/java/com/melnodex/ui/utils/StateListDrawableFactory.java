/*
 * Builds StateListDrawable objects for buttons from up to five images, for normal, selected,
 * pressed, disabled and focused states. Each overload turns its inputs into the next form: a name
 * prefix into five resource names, names into drawable resource ids, ids into Drawables, and
 * Drawables into the state list. Any image that cannot be found becomes null and its state is left
 * out.
 */
package com.melnodex.ui.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 为按钮创建不同状态的图片资源管理
 * 
 */
public class StateListDrawableFactory {
	/**
	 * Suffixes appended to a prefix; e.g. prefix btn_ok yields btn_ok_normal, btn_ok_pressed,
	 * btn_ok_disabled, btn_ok_selected and btn_ok_focused.
	 */
	final static String KEYNORMAL = "_normal";
	final static String KEYFOCUSED = "_focused";
	final static String KEYPRESSED = "_pressed";
	final static String KEYSELECTED = "_selected";
	final static String KEYDISABLE = "_disabled";
	
	/**
	 * 读取名称相同的，后面以上边不同的key区分的各种状态的图片加载到资源中
	 * @param context 上下文
	 * @param fileName_prefix 文件名前缀
	 * @return 状态的图片加载到资源中
	 */
	public static StateListDrawable getStateListDrawable(Context context,
			String fileName_prefix) {
		String normal = fileName_prefix + KEYNORMAL;
		String pressed = fileName_prefix + KEYPRESSED;
		String disable = fileName_prefix + KEYDISABLE;
		String select = fileName_prefix + KEYSELECTED;
		String focus = fileName_prefix + KEYFOCUSED;
		return getStateListDrawable(context, normal, select, pressed, disable,
				focus);
	}

	/**
	 * 当指定图片文件名称的不同状态时取出，加载到资源中
	 * @param context 上下文
	 * @param fileName_normal 正常状态的图
	 * @param fileName_selcet 选中状态图
	 * @param fileName_pressed 点击状态的图
	 * @param fileName_unable 不能用状态图
	 * @param fileName_focus 焦点状态图
	 * @return 状态图片加载到资源
	 */
	public static StateListDrawable getStateListDrawable(Context context,
			String fileName_normal, String fileName_selcet,
			String fileName_pressed, String fileName_unable,
			String fileName_focus) {

		Resources resources = context.getResources();

		// getIdentifier returns 0 for a name with no drawable in this app's package; the next
		// overload treats 0 as no image.
		int fileid_normal = resources.getIdentifier(fileName_normal,
				"drawable", context.getPackageName());
		int fileid_pressed = resources.getIdentifier(fileName_pressed,
				"drawable", context.getPackageName());
		int fileid_unable = resources.getIdentifier(fileName_unable,
				"drawable", context.getPackageName());
		int fileid_focus = resources.getIdentifier(fileName_focus, "drawable",
				context.getPackageName());
		int fileid_selcet = resources.getIdentifier(fileName_selcet,
				"drawable", context.getPackageName());

		return getStateListDrawable(context, fileid_normal, fileid_selcet,
				fileid_pressed, fileid_unable, fileid_focus);

	}

	/**
	 * 当指定图片id称的不同状态时取出，加载到资源中
	 * @param context 上下文
	 * @param fileid_normal 正常状态的图
	 * @param fileid_selcet 选中状态图
	 * @param fileid_pressed 点击状态的图
	 * @param fileid_unable 不能用状态图
	 * @param fileid_focus 焦点状态图
	 * @return 状态图片加载到资源
	 */
	public static StateListDrawable getStateListDrawable(Context context,
			int fileid_normal, int fileid_selcet, int fileid_pressed,
			int fileid_unable, int fileid_focus) {
		Resources resources = context.getResources();
		// A zero id skips the lookup, since 0 is never a valid resource id.
		Drawable drawable_normal = fileid_normal == 0 ? null : resources
				.getDrawable(fileid_normal);
		Drawable drawable_pressed = fileid_pressed == 0 ? null : resources
				.getDrawable(fileid_pressed);
		Drawable drawable_unable = fileid_unable == 0 ? null : resources
				.getDrawable(fileid_unable);
		Drawable drawable_focus = fileid_focus == 0 ? null : resources
				.getDrawable(fileid_focus);
		Drawable drawable_selcet = fileid_selcet == 0 ? null : resources
				.getDrawable(fileid_selcet);

		return getStateListDrawable(drawable_normal, drawable_selcet,
				drawable_pressed, drawable_unable, drawable_focus);
	}

	/**
	 * 为有不同状态图片的按钮设置相应的状态资源
	 * @param drawable_normal 正常状态图
	 * @param drawable_select 选中状态图
	 * @param drawable_pressed 点击状态图
	 * @param drawable_unable	不能用状态图
	 * @param drawable_focus 	焦点图
	 * @return 有不同状态的按钮
	 */
	public static StateListDrawable getStateListDrawable(Drawable drawable_normal,
			Drawable drawable_select, Drawable drawable_pressed,
			Drawable drawable_unable, Drawable drawable_focus) {
		
		// StateListDrawable picks the first entry whose state set matches the view, so the order
		// of addState calls sets priority: selected, checked, pressed, focused, disabled, then
		// normal.
		StateListDrawable stateDrawable = new StateListDrawable();
		if (drawable_select != null) {
			// Selected also needs enabled, so a selected but disabled view falls through to later
			// entries; the same image also covers the checked state.
			stateDrawable.addState(new int[] { android.R.attr.state_selected,
					android.R.attr.state_enabled }, drawable_select);
			stateDrawable.addState(new int[] { android.R.attr.state_checked },
					drawable_select);
		}
		if (drawable_pressed != null)
			stateDrawable.addState(new int[] { android.R.attr.state_pressed },
					drawable_pressed);
		if (drawable_focus != null)
			stateDrawable.addState(new int[] { android.R.attr.state_focused },
					drawable_focus);
		if (drawable_unable != null)
			stateDrawable.addState(
					new int[] { -android.R.attr.state_enabled },
					drawable_unable);
		if (drawable_normal != null)
			stateDrawable.addState(new int[] {}, drawable_normal);

		return stateDrawable;
	}
}
