/*
 * Callback with no arguments and no result, usable as a lambda or method reference.
 */
package com.melnodex.core.delegate;

/**
 * 无参数回调
 */
public interface ISimpleCallback {
    void work();
}
