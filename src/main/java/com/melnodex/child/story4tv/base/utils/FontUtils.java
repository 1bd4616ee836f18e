/*
 * Loads typefaces from the app's assets under fonts/ and caches each one by name in a lazily
 * created map, so repeated calls with a name reuse the first result. A null or empty name returns
 * null.
 */
package com.melnodex.child.story4tv.base.utils;

import android.graphics.Typeface;

import com.melnodex.child.story4tv.App;
import com.melnodex.core.utils.StringUtil;

import java.util.HashMap;

public class FontUtils {
	private static HashMap<String, Typeface> mTypeFaceMap;
	private static HashMap<String, Typeface> getFontMap() {
		if(mTypeFaceMap==null) {
			mTypeFaceMap = new HashMap<String, Typeface>();
		}
		
		return mTypeFaceMap;
	}
	public static Typeface getTypeFace(String fontName) {
		if(StringUtil.isNullOrEmpty(fontName)) {
			return null;
		}
		HashMap<String, Typeface> fontMap = getFontMap();
		
		if(fontMap==null) {
			return null;
		}
		if(!fontMap.containsKey(fontName)) {
			Typeface tt = null;
			try {
				tt = Typeface.createFromAsset(App.getInstance().getAssets(), "fonts/"+ fontName);
			} catch (Throwable ex) {
				
			}
			
			// A failed load stores null, so later calls for that name return null without trying
			// again.
			fontMap.put(fontName, tt);
		}
	
		return fontMap.get(fontName);
	}
	
}
