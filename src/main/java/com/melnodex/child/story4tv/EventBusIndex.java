/*
 * Gives EventBus a precomputed table of subscriber methods, so it can register these classes
 * without scanning them by reflection. A static initializer fills one map from subscriber class to
 * a SimpleSubscriberInfo that lists each handler's method name, event type and thread mode.
 * getSubscriberInfo answers EventBus lookups from that map. Every entry uses ThreadMode.MAIN, so
 * handlers run on the Android main thread whichever thread posts the event.
 * EventUserInfo.InfoChanged alone reaches eight of the classes, so changing that event type
 * affects all of them.
 */
package com.melnodex.child.story4tv;

import com.melnodex.child.story4tv.base.messagemgr.events.EventApp;
import com.melnodex.child.story4tv.base.messagemgr.events.EventColl;
import com.melnodex.child.story4tv.base.messagemgr.events.EventHis;
import com.melnodex.child.story4tv.base.messagemgr.events.EventMainActionDown;
import com.melnodex.child.story4tv.base.messagemgr.events.EventPay;
import com.melnodex.child.story4tv.base.messagemgr.events.EventPlayNext;
import com.melnodex.child.story4tv.base.messagemgr.events.EventToUserTab;
import com.melnodex.child.story4tv.base.messagemgr.events.EventUserInfo;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class EventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact subscriber class; it is written only in the static block and only read
     * afterwards.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The true flag makes EventBus also check the superclass. Each method name and event type
        // is resolved on the class when it registers, so renaming a handler or changing its
        // parameter without updating its entry makes registration fail.
        putIndex(new SimpleSubscriberInfo(com.melnodex.child.story4tv.data.user.UserMgr.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_NetworkStateChanged", EventApp.NetworkStateChanged.class, ThreadMode.MAIN),
        }));

        // VideoHomeFrgN, VideoListFrg, UserFragment and MainActivity share the same pair of
        // handlers for info changes and logout.
        putIndex(new SimpleSubscriberInfo(com.melnodex.child.story4tv.view.frg.VideoHomeFrgN.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_InfoChanged", EventUserInfo.InfoChanged.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_Loginout", EventUserInfo.LoginOut.class, ThreadMode.MAIN),
        }));

        // EventMainActionDown and EventToUserTab go only to CategoryFrg.
        putIndex(new SimpleSubscriberInfo(com.melnodex.child.story4tv.view.frg.CategoryFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventActionDown", EventMainActionDown.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventUser", EventToUserTab.class, ThreadMode.MAIN),
        }));

        // Both cartoon list activities carry the same three handlers and VideoPlayerFragment the
        // last two, so EventPayVip reaches all three classes.
        putIndex(new SimpleSubscriberInfo(com.melnodex.child.story4tv.view.activity.CartoonListActivityV2Pic.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPlayNext", EventPlayNext.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPayVip", EventPay.EventPayVip.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserInfoChanged", EventUserInfo.InfoChanged.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.melnodex.child.story4tv.view.activity.VideoPlayerFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPayVip", EventPay.EventPayVip.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserInfoChanged", EventUserInfo.InfoChanged.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.melnodex.child.story4tv.view.frg.VideoListFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_InfoChanged", EventUserInfo.InfoChanged.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_Loginout", EventUserInfo.LoginOut.class, ThreadMode.MAIN),
        }));

        // UserFragment has the most handlers, four; its collection and history handlers also
        // appear alone in CollActivity and HisActivity.
        putIndex(new SimpleSubscriberInfo(com.melnodex.child.story4tv.view.frg.UserFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_InfoChanged", EventUserInfo.InfoChanged.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_Loginout", EventUserInfo.LoginOut.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCollUpdate", EventColl.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onHisUpdate", EventHis.AddHis.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.melnodex.child.story4tv.view.activity.CollActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onCollUpdate", EventColl.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.melnodex.child.story4tv.view.activity.LoginActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_InfoChanged", EventUserInfo.InfoChanged.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.melnodex.child.story4tv.view.activity.MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_InfoChanged", EventUserInfo.InfoChanged.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_Loginout", EventUserInfo.LoginOut.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.melnodex.child.story4tv.view.activity.HisActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onHisUpdate", EventHis.AddHis.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.melnodex.child.story4tv.view.activity.CartoonListActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPlayNext", EventPlayNext.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPayVip", EventPay.EventPayVip.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserInfoChanged", EventUserInfo.InfoChanged.class, ThreadMode.MAIN),
        }));

    }

    /**
     * Each class is put once here; a second put for the same class would silently replace the
     * earlier entry.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Only exact class matches are found, so a subclass with no entry of its own gets null,
        // which tells EventBus this index has nothing for it.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
