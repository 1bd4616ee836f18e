/*
 * Defines two string constants used as cache category identifiers.
 */
package com.melnodex.child.story4tv.network.cache;

public interface CacheCatNames {
    public static final String CATEGORY_HTTP = "HTTP_CACHE";

    public static final String CATEGORY_SMALLPIC = "SMALLPIC_CACHE";
}
