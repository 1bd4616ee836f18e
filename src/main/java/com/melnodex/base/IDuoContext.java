/*
 * Main thread id and handler supplied by the host to the library.
 */
package com.melnodex.base;

import android.os.Handler;

/**
 * 宿主提供给库层的运行环境
 */
public interface IDuoContext {
    long getMainThreadID();

    Handler getMainThreadHandler();
}
