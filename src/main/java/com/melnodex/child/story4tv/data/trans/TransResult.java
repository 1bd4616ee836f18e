package com.melnodex.child.story4tv.data.trans;

/**
 * Holds a parsed value with its signature text and return code.
 */
public class TransResult<T> {
    public T Data;
    public String Sig;
    public int RetCode;
}
