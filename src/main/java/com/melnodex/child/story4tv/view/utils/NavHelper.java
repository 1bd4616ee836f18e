/*
 * Opens the category screen by instantiating CategoryFrg and adding it through
 * NavigationUtils.showMainFrag, tagged "PureWebViewFrg", which is the tag getFragment finds it by.
 */
package com.melnodex.child.story4tv.view.utils;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.melnodex.child.story4tv.view.frg.CategoryFrg;

public class NavHelper {

    public static void toCategory(Context context) {
        NavigationUtils.showMainFrag(Fragment.instantiate(context, CategoryFrg.class.getName(), null), "PureWebViewFrg");
    }
}
