/*
 * Defers a call to the listener's onFinish, passing the captured finish event and context, until
 * this Runnable is run.
 */
package com.youku.network.call;

import anetwork.channel.NetworkEvent;

class NetworkListener$2 implements Runnable {
    final NetworkListener listener;
    final NetworkEvent.FinishEvent finishEvent;
    final Object context;

    NetworkListener$2(NetworkListener listener, NetworkEvent.FinishEvent finishEvent, Object context) {
        this.listener = listener;
        this.finishEvent = finishEvent;
        this.context = context;
    }

    public void run() {
        this.listener.onFinish(this.finishEvent, this.context);
    }
}
