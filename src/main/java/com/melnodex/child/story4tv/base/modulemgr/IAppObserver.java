/*
 * Callback contract for application-wide notices, extending IObserverBase. Implementers must
 * supply all eleven void methods, and the network callback takes the same state and wifi flags as
 * EventApp.NetworkStateChanged.
 */
package com.melnodex.child.story4tv.base.modulemgr;

import com.melnodex.child.story4tv.base.messagemgr.IObserverBase;

public interface IAppObserver extends IObserverBase {

    public void IAppObserver_OnBackground();

    public void IAppObserver_OnForground();

    public void IAppObserver_OnNowplayingShow(final boolean isFromUser);

    public void IAppObserver_PrepareExitApp();

    public void IAppObserver_OnSysKillActivity();

    public void IAppObserver_OnLowMemory();

    public void IAppObserver_SDCardStateChanged(final boolean isBecomeAvaliable);

    public void IAppObserver_NetworkStateChanged(boolean state, boolean isWifi);

    public void IAppObserver_InitFinished();

    public void IAppObserver_WelcomePageDisappear();

    public void IAppObserver_OnUpdateDatabase();

}
