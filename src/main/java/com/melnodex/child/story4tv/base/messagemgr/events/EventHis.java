/*
 * Payload types for adding or deleting history entries. AddHis keeps an optional CommonBean
 * through its private Base parent, and DelHis carries nothing.
 */
package com.melnodex.child.story4tv.base.messagemgr.events;

import com.melnodex.child.story4tv.data.CommonBean;

public class EventHis {

    public static class AddHis extends Base {
        /**
         * Public and mutable with a default of false; no constructor sets it, so callers assign it
         * after building the event.
         */
        public boolean before;
        public int type;

        public AddHis(CommonBean bean) {
            super(bean);
        }

        public AddHis() {
            super(null);
        }

        public AddHis(int type) {
            super(null);
            this.type = type;
        }
    }

    public static class DelHis {
    }

    private static class Base {
        private CommonBean mBean;

        public Base(CommonBean bean) {
            mBean = bean;
        }

        public CommonBean getBean() {
            return mBean;
        }
    }
}
