/*
 * Contract for paged-list parsers: tag names the array key in V2 and an object path in V4, and
 * serialize reuses the same item parser.
 */
package com.melnodex.child.story4tv.data.parser;

import com.melnodex.child.story4tv.data.DuoList;
import com.melnodex.core.delegate.IAction;
import com.melnodex.core.delegate.IPredicate;

import org.json.JSONObject;

public interface IDuoListParser<T> {
    DuoList<T> parse(JSONObject json, String tag, IParseByJson<T> itemParser, IPredicate<T> predicate, IAction<T> action);

    JSONObject serialize(DuoList<T> data, IParseByJson<T> itemParser);
}
