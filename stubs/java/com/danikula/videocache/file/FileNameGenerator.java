// Stand-in for AndroidVideoCache (com.danikula.videocache, fork API): cache file name for a URL.
package com.danikula.videocache.file;

public interface FileNameGenerator {
    String generate(String url);
}
