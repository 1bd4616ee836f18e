// Stand-in for AndroidVideoCache (com.danikula.videocache, fork API): on touch the file becomes the newest
// of its directory, then doTrim gets the directory's files oldest first. The default doTrim deletes
// oldest files while accept(...) refuses the remaining total; subclasses may override it.
package com.danikula.videocache.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class LruDiskUsage implements DiskUsage {

    protected abstract boolean accept(File file, long totalSize, int totalCount);

    @Override
    public void touch(File file) throws IOException {
        if (file.exists() && !file.setLastModified(System.currentTimeMillis())) {
            throw new IOException("Can't touch " + file);
        }
        File[] files = file.getParentFile() == null ? null : file.getParentFile().listFiles();
        if (files == null) {
            return;
        }
        List<File> list = new ArrayList<>(Arrays.asList(files));
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        doTrim(list);
    }

    /** @return whether the trim ran */
    protected boolean doTrim(List<File> files) {
        long totalSize = 0;
        for (File f : files) {
            totalSize += f.length();
        }
        int totalCount = files.size();
        for (File f : files) {
            if (accept(f, totalSize, totalCount)) {
                break;
            }
            long length = f.length();
            if (f.delete()) {
                totalSize -= length;
                totalCount--;
            }
        }
        return true;
    }
}
