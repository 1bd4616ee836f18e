/*
 * Lists the observer channels. Each constant overrides getObserverClass to return the
 * IObserverBase subtype that its listeners implement, and OBSERVER_ID_RESERVE returns null, so it
 * has no observer type. Callers can use the constant to look up which interface to dispatch on.
 */
package com.melnodex.child.story4tv.base.messagemgr;

import com.melnodex.child.story4tv.base.modulemgr.IAppObserver;
import com.melnodex.child.story4tv.base.observer.IDownloadObserver;
import com.melnodex.child.story4tv.base.observer.IMVCacheObserver;
import com.melnodex.child.story4tv.base.observer.IPayObserver;

public enum MessageID {

    OBSERVER_ID_RESERVE() {
        public Class<? extends IObserverBase> getObserverClass() {
            return null;
        }
    },

    OBSERVER_APP() {
        public Class<? extends IObserverBase> getObserverClass() {
            return IAppObserver.class;
        }
    },

    OBSERVER_MVCACHE() {
        public Class<? extends IObserverBase> getObserverClass() {
            return IMVCacheObserver.class;
        }
    },

    OBSERVER_PAY() {
        public Class<? extends IObserverBase> getObserverClass() {
            return IPayObserver.class;
        }
    },

    OBSERVER_DOWNLOAD() {
        public Class<? extends IObserverBase> getObserverClass() {
            return IDownloadObserver.class;
        }
    };

    /**
     * Abstract and package-private, so every constant must supply its own body, and only code in
     * this package can call it.
     */
    abstract Class<? extends IObserverBase> getObserverClass();
}
