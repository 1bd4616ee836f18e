/*
 * Callbacks for a pay request (title, price, type, album id) and a pay success flag.
 */
package com.melnodex.child.story4tv.base.observer;

import com.melnodex.child.story4tv.base.messagemgr.IObserverBase;

public interface IPayObserver extends IObserverBase {

    public void IPayObserver_ToPayFrg(String title, int price,int type, int albumid);

    public void IPayObserver_Pay(boolean success);
}
