/*
 * Three VIP type constants with the distinct bit values 1, 2, 4.
 */
package com.melnodex.child.story4tv.data.user;

public class VipUtils {

    public static final int TYPE_CMCC = 1;
    public static final int TYPE_CTCC = 2;
    public static final int TYPE_CUCC = 4;



}
