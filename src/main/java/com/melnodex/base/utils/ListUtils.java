/*
 * Null-tolerant helpers over a List, driven by IAction and IPredicate callbacks. A null or empty
 * list makes each call return early: nothing is done, or the result is null, -1 or true.
 */
package com.melnodex.base.utils;

import com.melnodex.core.delegate.IAction;
import com.melnodex.core.delegate.IPredicate;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述： 数组处理
 */

public class ListUtils {

    public static <T> void enumerator(List<T> list, IAction<T> handler) {
        enumerator(list, handler, true);
    }

    public static <T> void enumerator(List<T> list, IAction<T> handler, boolean desc) {
        if (list == null || list.size() == 0 || handler == null) {
            return;
        }
        // When desc is true the walk goes in list order, and when it is false it goes from last to
        // first. handler.work always gets null as its second argument.
        if (desc) {
            for (T item : list) {
                handler.work(item, null);
            }
        } else {
            for (int i = list.size() - 1; i >= 0; i--) {
                handler.work(list.get(i), null);
            }
        }
    }

    public static <T> T find(List<T> list, IPredicate<T> predicate) {
        if (list == null || list.size() == 0)
            return null;

        T rst = null;
        for (T t : list) {
            // A null predicate matches anything, so find returns the first element, e.g. the list
            // [a,b] gives a.
            if (predicate == null || predicate.isOk(t)) {
                rst = t;
                break;
            }
        }
        return rst;
    }

    public static <T> int findIndex(List<T> list, IPredicate<T> predicate) {
        if (list == null || list.size() == 0)
            return -1;

        int index = -1;
        int i = 0;
        for (T t : list) {
            // The same rule as find applies: a null predicate gives index 0 for any non-empty
            // list.
            if (predicate == null || predicate.isOk(t)) {
                index = i;
                break;
            }
            i++;
        }
        return index;
    }

    public static <T> void delete(List<T> list, IPredicate<T> predicate) {
        if (list == null || list.size() == 0)
            return;

        int i = 0;
        while (i < list.size()) {
            T t = list.get(i);
            // i only moves on when nothing is removed, because remove shifts the next element into
            // slot i. A null predicate removes nothing. Example: removing 2 from [1,2,2,3] checks
            // i=1 twice and leaves [1,3].
            if (predicate != null && predicate.isOk(t)) {
                list.remove(i);
            } else {
                i++;
            }
        }
    }

    public static <T> List<T> copy(List<T> src) {
        if (src == null)
            return null;
        List<T> dest = new ArrayList<>();
        dest.addAll(src);
        return dest;
    }

    public static <T> boolean isEmpty(List<T> list) {
        return (list == null || list.size() == 0);
    }

}
