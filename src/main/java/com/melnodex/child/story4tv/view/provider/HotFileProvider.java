/*
 * FileProvider subclass exposing the content authority string it serves files under.
 */
package com.melnodex.child.story4tv.view.provider;

import androidx.core.content.FileProvider;

public class HotFileProvider extends FileProvider {
    public static final String AUTHORITIES = "com.melnodex.child.story4tv.hotprovider";
}
