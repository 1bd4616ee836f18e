package com.melnodex.child.story4tv.base.messagemgr;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * 观察者消息：按 MessageID 登记观察者，通知时对每个观察者调用一次 Caller.call()
 */
public class MessageManager {

    /**
     * ob is set to each observer in turn before call().
     */
    public abstract static class Caller<T extends IObserverBase> {
        public T ob;

        public abstract void call();
    }

    /**
     * A job whose run() is call(); posted to the main thread by asyncRun, or given to a thread pool.
     */
    public abstract static class Runner implements Runnable {
        @Override
        public void run() {
            call();
        }

        public abstract void call();
    }

    private static final MessageManager sIns = new MessageManager();

    private final EnumMap<MessageID, List<IObserverBase>> mObservers =
            new EnumMap<MessageID, List<IObserverBase>>(MessageID.class);
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static MessageManager getIns() {
        return sIns;
    }

    /**
     * Ignores an observer that does not implement the id's observer interface, or is already attached.
     */
    public synchronized void attachMessage(MessageID id, IObserverBase ob) {
        Class<? extends IObserverBase> cls = id.getObserverClass();
        if (ob == null || cls == null || !cls.isInstance(ob)) {
            return;
        }
        List<IObserverBase> list = mObservers.get(id);
        if (list == null) {
            list = new ArrayList<IObserverBase>();
            mObservers.put(id, list);
        }
        if (!list.contains(ob)) {
            list.add(ob);
        }
    }

    public synchronized void detachMessage(MessageID id, IObserverBase ob) {
        List<IObserverBase> list = mObservers.get(id);
        if (list != null) {
            list.remove(ob);
        }
    }

    /**
     * Calls the caller once per observer attached at the time of the call, on the main thread.
     */
    public <T extends IObserverBase> void asyncNotify(final MessageID id, final Caller<T> caller) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                syncNotify(id, caller);
            }
        });
    }

    /**
     * Calls the caller once per attached observer, on the calling thread.
     */
    @SuppressWarnings("unchecked")
    public <T extends IObserverBase> void syncNotify(MessageID id, Caller<T> caller) {
        List<IObserverBase> snapshot;
        synchronized (this) {
            List<IObserverBase> list = mObservers.get(id);
            if (list == null || list.isEmpty()) {
                return;
            }
            snapshot = new ArrayList<IObserverBase>(list);
        }
        for (IObserverBase ob : snapshot) {
            caller.ob = (T) ob;
            caller.call();
        }
    }

    public void asyncRun(Runner runner) {
        mHandler.post(runner);
    }

    public void asyncRun(int delayMs, Runner runner) {
        mHandler.postDelayed(runner, delayMs);
    }
}
