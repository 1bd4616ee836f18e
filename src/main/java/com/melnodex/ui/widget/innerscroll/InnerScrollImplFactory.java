/*
 * Picks the IinnerScroll adapter that matches a view's class.
 */
package com.melnodex.ui.widget.innerscroll;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;

public class InnerScrollImplFactory {

    public static <T> IinnerScroll getImpl(T innerScroll) {
        // The checks are instanceof checks, so subclasses match too; an InnerScrollView, for
        // example, gets a ScrollViewInnerScroll. Any other type, or null, returns null, and
        // InnerScrollView treats a null adapter as "no inner view".
        if (innerScroll instanceof ListView) {
            return new ListViewInnerScroll((ListView) innerScroll);
        }
        else if (innerScroll instanceof ScrollView) {
            return new ScrollViewInnerScroll((ScrollView) innerScroll);
        }
        else if (innerScroll instanceof GridView) {
            return new GridViewInnerScroll((GridView) innerScroll);
        }
        return null;

    }
}
