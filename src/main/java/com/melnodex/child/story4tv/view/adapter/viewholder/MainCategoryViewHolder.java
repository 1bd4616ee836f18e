/*
 * Declares an empty holder class with no fields or methods.
 */
package com.melnodex.child.story4tv.view.adapter.viewholder;

public class MainCategoryViewHolder {
}
