/*
 * Prepends five fixed cartoon entries to a content list for two particular page ids. Each enum
 * constant holds an id, a display title and an image URL. A constant is turned into a fresh
 * CommonBean each time the list is filled.
 */
package com.melnodex.child.story4tv.view.utils;

import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.DuoList;

public class CartoonStarUtils {
    public static final int ERGE_PID = 10000048;
    private static final boolean ENABLE = true;

    public enum Cartoon {
        Peiqi(10000224, "小猪佩奇", "http://img.example/bb/img/tv/ic_cartoon_peiqi2.png"),
        Mengke(10001350, "奇妙萌可", "http://img.example/bb/img/tv/ic_cartoon_mengke2.png"),
        Wangwangdui(10000225, "汪汪队立大功", "http://img.example/bb/img/tv/ic_cartoon_wwd2.png"),
        Xixi(10000849, "魔法公主西西", "http://img.example/bb/img/tv/ic_cartoon_xixi2.png"),
        Taige(10001158, "泰格警长", "http://img.example/bb/img/tv/ic_cartoon_taige2.png");

        private int rid;
        private String title;
        private String imgUrl;

        Cartoon(int rid, String title, String imgUrl) {
            this.rid = rid;
            this.title = title;
            this.imgUrl = imgUrl;
        }

        public CommonBean toCommonBean() {
            CommonBean bean = new CommonBean(rid, title);
            bean.mMethod = 15;
            bean.mImgUrl = imgUrl;

            return bean;
        }
    }

    public static void addList(int pid, DuoList<CommonBean> list) {
        // Only pid ERGE_PID or 29 gets the entries. Inserting at indices 0 to 4 puts them in enum
        // order ahead of what the list already held, so a list of 3 items ends with 8.
        if (ENABLE && (pid == ERGE_PID || pid == 29) && list != null) {
            list.add(0, Cartoon.Peiqi.toCommonBean());
            list.add(1, Cartoon.Mengke.toCommonBean());
            list.add(2, Cartoon.Wangwangdui.toCommonBean());
            list.add(3, Cartoon.Xixi.toCommonBean());
            list.add(4, Cartoon.Taige.toCommonBean());
        }
    }
}
