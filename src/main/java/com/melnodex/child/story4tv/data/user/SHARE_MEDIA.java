package com.melnodex.child.story4tv.data.user;

/**
 * Only QQ and WEIXIN map to a ThirdPlatform; the others become UNKNWON.
 */
public enum SHARE_MEDIA {
    GENERIC,    // 无指定好友分享
    SMS,        // 短信好友分享
    EMAIL,      // 邮件好友分享
    SINA,       // 新浪微博好友分享
    QZONE,      // QQ空间好友分享
    QQ,         // QQ好友分享
    WEIXIN,     // 微信好友分享
}
