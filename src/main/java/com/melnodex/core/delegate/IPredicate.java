/*
 * Single-method test on one value, so it can be written as a lambda.
 */
package com.melnodex.core.delegate;

/**
 * 条件判断
 */
public interface IPredicate<T> {
    boolean isOk(T data);
}
