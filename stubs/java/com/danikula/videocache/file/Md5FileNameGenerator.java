// Stand-in for AndroidVideoCache (com.danikula.videocache, fork API): MD5 of the whole URL plus the path's
// extension (when it has a short one).
package com.danikula.videocache.file;

import android.net.Uri;

import com.danikula.videocache.ProxyCacheUtils;

public class Md5FileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String url) {
        String path = Uri.parse(url).getPath();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        String ext = dot >= 0 && dot > path.lastIndexOf('/') && path.length() - dot <= 5 ? path.substring(dot) : "";
        return ProxyCacheUtils.computeMD5(url) + ext;
    }
}
