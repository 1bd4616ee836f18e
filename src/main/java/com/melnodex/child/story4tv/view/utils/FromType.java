package com.melnodex.child.story4tv.view.utils;

/*
 * 用于区分控件的来源
 * */
public enum FromType {
    Normal,  //来源于其他
    Chat, //聊天的位置
    Detail, //详情页的位置
    Common
}
