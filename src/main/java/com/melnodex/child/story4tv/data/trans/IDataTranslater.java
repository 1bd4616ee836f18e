package com.melnodex.child.story4tv.data.trans;

/**
 * Converts response bytes to results, and values to and from cache bytes.
 */
public interface IDataTranslater<T> {

    public TransResult<T> getData(byte[] src);

    public T readCache(byte[] src);

    public byte[] writeCache(T obj);
}
