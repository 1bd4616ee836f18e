/*
 * Reads a whole ParcelableInputStream into the listener's byteBuffer and closes the stream. Then,
 * under the listener's lock, it either delivers a finish event that arrived first or sets
 * finishPending so that event can be handled later.
 */
package com.youku.network.call;

import anetwork.channel.aidl.ParcelableInputStream;

import java.io.ByteArrayOutputStream;

import mtopsdk.network.util.NetworkUtils;

class NetworkListener$1 implements Runnable {
    final NetworkListener listener;
    final ParcelableInputStream inputStream;
    final Object context;

    NetworkListener$1(NetworkListener listener, ParcelableInputStream inputStream, Object context) {
        this.listener = listener;
        this.inputStream = inputStream;
        this.context = context;
    }

    public void run() {
        try {
            // The stream's reported length sets the initial capacity; when the length is zero or
            // negative, listener.bufferSize is used instead. For example, length 0 with bufferSize
            // 8192 gives 8192.
            int size = this.inputStream.length() > 0 ? this.inputStream.length() : this.listener.bufferSize;
            this.listener.byteBuffer = new ByteArrayOutputStream(size);
            byte[] buffer = new byte[4096];

            int read;
            while((read = this.inputStream.read(buffer)) != -1) {
                this.listener.byteBuffer.write(buffer, 0, read);
            }
        } catch (Exception e) {
            // On a read failure, byteBuffer becomes null rather than holding partial data.
            this.listener.byteBuffer = null;
        } finally {
            if (this.inputStream != null) {
                try {
                    this.inputStream.close();
                } catch (Exception ignored) {
                    ;
                }
            }

            NetworkUtils.closeQuietly(this.listener.byteBuffer);
        }

        // Checking pendingFinishEvent and setting finishPending both happen under the listener's
        // monitor, so they cannot interleave with other code synchronized on the listener.
        synchronized(this.listener) {
            if (this.listener.pendingFinishEvent != null) {
                this.listener.notifyFinish(this.listener.pendingFinishEvent, this.context);
            } else {
                this.listener.finishPending = true;
            }

        }
    }
}
