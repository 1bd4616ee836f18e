/*
 * Holds shared-preferences key strings; stored values are found only under these exact literals.
 */
package com.melnodex.child.story4tv.view.utils;

public class SharedPreIds {

    public static final String KEY_PRIVACY = "key_pricavy";
    public static final String KEY_CUR_USER = "key_cur_user";
}
