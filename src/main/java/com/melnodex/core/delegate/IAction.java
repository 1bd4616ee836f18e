package com.melnodex.core.delegate;

/**
 * 对一个数据做处理，返回处理后的数据；extra 为附加参数，可为 null
 */
public interface IAction<T> {
    T work(T data, Object extra);
}
