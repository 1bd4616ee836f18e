// Stand-in for AndroidVideoCache (com.danikula.videocache, fork API): told when a cache file is used.
package com.danikula.videocache.file;

import java.io.File;
import java.io.IOException;

public interface DiskUsage {
    void touch(File file) throws IOException;
}
