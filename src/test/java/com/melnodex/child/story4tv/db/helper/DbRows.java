package com.melnodex.child.story4tv.db.helper;

import com.melnodex.child.story4tv.db.data.HisData;

/** For tests: a history row written through the helper's own insert, the one insertVideo uses, at any time. */
public final class DbRows {
    private DbRows() {
    }

    public static void insert(HisDbHelper helper, HisData row) {
        helper.insert(row);
    }
}
