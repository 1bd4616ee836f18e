/*
 * Looks up child views under one fixed root and casts the result to the type the caller assigns it
 * to.
 */
package com.melnodex.ui.utils;

import android.view.View;

/**
 * 在一个根 View 下查找子 View，返回值按接收类型转换
 */
public class ViewFinder {
    private final View mRoot;

    public ViewFinder(View root) {
        mRoot = root;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) mRoot.findViewById(id);
    }
}
