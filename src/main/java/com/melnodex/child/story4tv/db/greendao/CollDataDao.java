/*
 * Maps CollData entities to rows of the COLL_DATA SQLite table for greenDAO, and creates or drops
 * that table. Writing goes through bindValues, which copies the entity's 34 fields into statement
 * parameters 1 to 34. Reading goes through readEntity, which copies cursor columns offset+0 to
 * offset+33 into a new or an existing entity. The Properties ordinals, the column order in
 * createTable, the bind indexes and the cursor offsets all follow one order, so adding or moving a
 * field means changing all four together. The key is the nullable _id, which SQLite fills on
 * insert and updateKeyAfterInsert writes back into the entity.
 */
package com.melnodex.child.story4tv.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melnodex.child.story4tv.db.data.CollData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "COLL_DATA".
*/
public class CollDataDao extends AbstractDao<CollData, Long> {

    /**
     * Table name for callers; createTable and dropTable spell the quoted name out again, so a
     * rename has to touch those statements as well.
     */
    public static final String TABLENAME = "COLL_DATA";

    /**
     * Properties of entity CollData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property takes the ordinal (equal to the cursor offset and to the bind index minus
         * one), the Java type, the entity field name, whether it is the primary key, and the
         * column name; Id is the only key and maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ParentId = new Property(1, String.class, "parentId", false, "parent_id");
        /**
         * Unlike the others this column is named in upper case as RID, and createTable declares it
         * NOT NULL UNIQUE, so no two rows can hold the same rid value.
         */
        public final static Property Rid = new Property(2, int.class, "rid", false, "RID");
        public final static Property Uid = new Property(3, long.class, "uid", false, "uid");
        public final static Property Name = new Property(4, String.class, "name", false, "name");
        public final static Property Uname = new Property(5, String.class, "uname", false, "uname");
        public final static Property Album = new Property(6, String.class, "album", false, "album");
        public final static Property Artist = new Property(7, String.class, "artist", false, "artist");
        public final static Property Url = new Property(8, String.class, "url", false, "url");
        public final static Property Duration = new Property(9, int.class, "duration", false, "duration");
        public final static Property Playcnt = new Property(10, long.class, "playcnt", false, "playcnt");
        public final static Property RequestType = new Property(11, int.class, "requestType", false, "request_type");
        public final static Property SearchKey = new Property(12, String.class, "searchKey", false, "search_key");
        public final static Property ChildNum = new Property(13, int.class, "childNum", false, "child_num");
        public final static Property IsMusic = new Property(14, int.class, "isMusic", false, "is_music");
        public final static Property FileSize = new Property(15, int.class, "fileSize", false, "file_size");
        public final static Property Res1 = new Property(16, String.class, "res1", false, "res1");
        public final static Property Res2 = new Property(17, String.class, "res2", false, "res2");
        public final static Property Res3 = new Property(18, String.class, "res3", false, "res3");
        public final static Property Download = new Property(19, int.class, "download", false, "download");
        public final static Property ImgUrl = new Property(20, String.class, "imgUrl", false, "img_url");
        public final static Property IsVip = new Property(21, int.class, "isVip", false, "is_vip");
        public final static Property ResType = new Property(22, String.class, "resType", false, "res_type");
        public final static Property CreateTime = new Property(23, long.class, "createTime", false, "create_time");
        public final static Property Vip = new Property(24, int.class, "vip", false, "vip");
        public final static Property Vipfree = new Property(25, int.class, "vipfree", false, "vipfree");
        public final static Property Buytype = new Property(26, int.class, "buytype", false, "buytype");
        public final static Property Price = new Property(27, int.class, "price", false, "price");
        public final static Property Vprice = new Property(28, int.class, "vprice", false, "vprice");
        /**
         * The Java field videoInfosJsonStr is stored under the shorter column video_infos, so
         * hand-written SQL must use the column name, not the field name.
         */
        public final static Property VideoInfosJsonStr = new Property(29, String.class, "videoInfosJsonStr", false, "video_infos");
        public final static Property Ori = new Property(30, int.class, "ori", false, "ori");
        public final static Property Hasseq = new Property(31, int.class, "hasseq", false, "hasseq");
        public final static Property Seq = new Property(32, int.class, "seq", false, "seq");
        public final static Property Isend = new Property(33, int.class, "isend", false, "isend");
    }


    /**
     * Builds the DAO with no owning session.
     */
    public CollDataDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Session-bound constructor used by DaoSession, which passes its own cloned config so the
     * identity scope belongs to that session.
     */
    public CollDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are listed in ordinal order 0 to 33; the _id INTEGER PRIMARY KEY AUTOINCREMENT
        // column takes a fresh id whenever NULL is inserted, and AUTOINCREMENT keeps SQLite from
        // reusing ids of deleted rows. Every column backed by a Java primitive is NOT NULL, while
        // String columns and _id accept NULL, which is what bindValues and readEntity rely on.
        db.execSQL("CREATE TABLE " + constraint + "\"COLL_DATA\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"parent_id\" TEXT," + // 1: parentId
                "\"RID\" INTEGER NOT NULL UNIQUE ," + // 2: rid
                "\"uid\" INTEGER NOT NULL ," + // 3: uid
                "\"name\" TEXT," + // 4: name
                "\"uname\" TEXT," + // 5: uname
                "\"album\" TEXT," + // 6: album
                "\"artist\" TEXT," + // 7: artist
                "\"url\" TEXT," + // 8: url
                "\"duration\" INTEGER NOT NULL ," + // 9: duration
                "\"playcnt\" INTEGER NOT NULL ," + // 10: playcnt
                "\"request_type\" INTEGER NOT NULL ," + // 11: requestType
                "\"search_key\" TEXT," + // 12: searchKey
                "\"child_num\" INTEGER NOT NULL ," + // 13: childNum
                "\"is_music\" INTEGER NOT NULL ," + // 14: isMusic
                "\"file_size\" INTEGER NOT NULL ," + // 15: fileSize
                "\"res1\" TEXT," + // 16: res1
                "\"res2\" TEXT," + // 17: res2
                "\"res3\" TEXT," + // 18: res3
                "\"download\" INTEGER NOT NULL ," + // 19: download
                "\"img_url\" TEXT," + // 20: imgUrl
                "\"is_vip\" INTEGER NOT NULL ," + // 21: isVip
                "\"res_type\" TEXT," + // 22: resType
                "\"create_time\" INTEGER NOT NULL ," + // 23: createTime
                "\"vip\" INTEGER NOT NULL ," + // 24: vip
                "\"vipfree\" INTEGER NOT NULL ," + // 25: vipfree
                "\"buytype\" INTEGER NOT NULL ," + // 26: buytype
                "\"price\" INTEGER NOT NULL ," + // 27: price
                "\"vprice\" INTEGER NOT NULL ," + // 28: vprice
                "\"video_infos\" TEXT," + // 29: videoInfosJsonStr
                "\"ori\" INTEGER NOT NULL ," + // 30: ori
                "\"hasseq\" INTEGER NOT NULL ," + // 31: hasseq
                "\"seq\" INTEGER NOT NULL ," + // 32: seq
                "\"isend\" INTEGER NOT NULL );"); // 33: isend
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that isn't there makes execSQL throw; in either
        // case all stored rows are lost.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COLL_DATA\"";
        db.execSQL(sql);
    }

    /**
     * Binds one entity for insert or update; parameter n carries the column with ordinal n-1, so
     * rid at ordinal 2 goes to parameter 3.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CollData entity) {
        // The base class reuses prepared statements, so old values are cleared first; otherwise a
        // null field, which is simply skipped below, would keep the previous entity's value
        // instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, i.e. NULL, so SQLite assigns the next _id on
        // insert; a set id writes that exact key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String parentId = entity.getParentId();
        // Nullable String fields are bound only when non-null; after clearBindings an unbound
        // parameter stays NULL, which these TEXT columns accept.
        if (parentId != null) {
            stmt.bindString(2, parentId);
        }
        // Primitive fields are bound unconditionally, matching their NOT NULL columns; a rid
        // already present in the table makes a plain insert fail under the UNIQUE constraint.
        stmt.bindLong(3, entity.getRid());
        stmt.bindLong(4, entity.getUid());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String uname = entity.getUname();
        if (uname != null) {
            stmt.bindString(6, uname);
        }
 
        String album = entity.getAlbum();
        if (album != null) {
            stmt.bindString(7, album);
        }
 
        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(8, artist);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(9, url);
        }
        stmt.bindLong(10, entity.getDuration());
        // playcnt is a long and keeps its full 64-bit range; the int fields widen to long for
        // bindLong without loss.
        stmt.bindLong(11, entity.getPlaycnt());
        stmt.bindLong(12, entity.getRequestType());
 
        String searchKey = entity.getSearchKey();
        if (searchKey != null) {
            stmt.bindString(13, searchKey);
        }
        stmt.bindLong(14, entity.getChildNum());
        stmt.bindLong(15, entity.getIsMusic());
        stmt.bindLong(16, entity.getFileSize());
 
        String res1 = entity.getRes1();
        if (res1 != null) {
            stmt.bindString(17, res1);
        }
 
        String res2 = entity.getRes2();
        if (res2 != null) {
            stmt.bindString(18, res2);
        }
 
        String res3 = entity.getRes3();
        if (res3 != null) {
            stmt.bindString(19, res3);
        }
        stmt.bindLong(20, entity.getDownload());
 
        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(21, imgUrl);
        }
        stmt.bindLong(22, entity.getIsVip());
 
        String resType = entity.getResType();
        if (resType != null) {
            stmt.bindString(23, resType);
        }
        stmt.bindLong(24, entity.getCreateTime());
        stmt.bindLong(25, entity.getVip());
        stmt.bindLong(26, entity.getVipfree());
        stmt.bindLong(27, entity.getBuytype());
        stmt.bindLong(28, entity.getPrice());
        stmt.bindLong(29, entity.getVprice());
 
        String videoInfosJsonStr = entity.getVideoInfosJsonStr();
        if (videoInfosJsonStr != null) {
            stmt.bindString(30, videoInfosJsonStr);
        }
        stmt.bindLong(31, entity.getOri());
        stmt.bindLong(32, entity.getHasseq());
        stmt.bindLong(33, entity.getSeq());
        // Parameter 34 is the last one, giving exactly one parameter per Property ordinal 0 to 33.
        stmt.bindLong(34, entity.getIsend());
    }

    /**
     * Same binding as the DatabaseStatement overload but on the Android SQLiteStatement; both
     * bodies must stay identical or rows written through the two paths will differ.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CollData entity) {
        // Cleared for the same reason as in the other overload: skipped nulls must not inherit the
        // previous row's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(2, parentId);
        }
        stmt.bindLong(3, entity.getRid());
        stmt.bindLong(4, entity.getUid());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String uname = entity.getUname();
        if (uname != null) {
            stmt.bindString(6, uname);
        }
 
        String album = entity.getAlbum();
        if (album != null) {
            stmt.bindString(7, album);
        }
 
        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(8, artist);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(9, url);
        }
        stmt.bindLong(10, entity.getDuration());
        stmt.bindLong(11, entity.getPlaycnt());
        stmt.bindLong(12, entity.getRequestType());
 
        String searchKey = entity.getSearchKey();
        if (searchKey != null) {
            stmt.bindString(13, searchKey);
        }
        stmt.bindLong(14, entity.getChildNum());
        stmt.bindLong(15, entity.getIsMusic());
        stmt.bindLong(16, entity.getFileSize());
 
        String res1 = entity.getRes1();
        if (res1 != null) {
            stmt.bindString(17, res1);
        }
 
        String res2 = entity.getRes2();
        if (res2 != null) {
            stmt.bindString(18, res2);
        }
 
        String res3 = entity.getRes3();
        if (res3 != null) {
            stmt.bindString(19, res3);
        }
        stmt.bindLong(20, entity.getDownload());
 
        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(21, imgUrl);
        }
        stmt.bindLong(22, entity.getIsVip());
 
        String resType = entity.getResType();
        if (resType != null) {
            stmt.bindString(23, resType);
        }
        stmt.bindLong(24, entity.getCreateTime());
        stmt.bindLong(25, entity.getVip());
        stmt.bindLong(26, entity.getVipfree());
        stmt.bindLong(27, entity.getBuytype());
        stmt.bindLong(28, entity.getPrice());
        stmt.bindLong(29, entity.getVprice());
 
        String videoInfosJsonStr = entity.getVideoInfosJsonStr();
        if (videoInfosJsonStr != null) {
            stmt.bindString(30, videoInfosJsonStr);
        }
        stmt.bindLong(31, entity.getOri());
        stmt.bindLong(32, entity.getHasseq());
        stmt.bindLong(33, entity.getSeq());
        stmt.bindLong(34, entity.getIsend());
    }

    /**
     * Reads only the key column at offset+0; a NULL there gives null instead of going through
     * getLong.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new entity from one cursor row whose CollData columns start at offset; with offset
     * 0 rid is read from column 2, and with offset 5, where other columns come first in the row,
     * rid comes from column 7.
     */
    @Override
    public CollData readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which matches the ordinals; nullable
        // columns are checked with isNull first so a NULL yields null, while NOT NULL columns are
        // read directly with getInt or getLong.
        CollData entity = new CollData(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // parentId
            cursor.getInt(offset + 2), // rid
            cursor.getLong(offset + 3), // uid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // uname
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // album
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // artist
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // url
            cursor.getInt(offset + 9), // duration
            cursor.getLong(offset + 10), // playcnt
            cursor.getInt(offset + 11), // requestType
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // searchKey
            cursor.getInt(offset + 13), // childNum
            cursor.getInt(offset + 14), // isMusic
            cursor.getInt(offset + 15), // fileSize
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // res1
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // res2
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // res3
            cursor.getInt(offset + 19), // download
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // imgUrl
            cursor.getInt(offset + 21), // isVip
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // resType
            cursor.getLong(offset + 23), // createTime
            cursor.getInt(offset + 24), // vip
            cursor.getInt(offset + 25), // vipfree
            cursor.getInt(offset + 26), // buytype
            cursor.getInt(offset + 27), // price
            cursor.getInt(offset + 28), // vprice
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // videoInfosJsonStr
            cursor.getInt(offset + 30), // ori
            cursor.getInt(offset + 31), // hasseq
            cursor.getInt(offset + 32), // seq
            cursor.getInt(offset + 33) // isend
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing entity from the row at offset, so the base class can
     * refresh an instance in place instead of allocating a new one, and anyone holding that
     * instance sees the stored values.
     */
    @Override
    public void readEntity(Cursor cursor, CollData entity, int offset) {
        // The id is written too, so after the call the entity carries the key of the row it was
        // read from.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setParentId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRid(cursor.getInt(offset + 2));
        entity.setUid(cursor.getLong(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUname(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAlbum(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setArtist(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDuration(cursor.getInt(offset + 9));
        entity.setPlaycnt(cursor.getLong(offset + 10));
        entity.setRequestType(cursor.getInt(offset + 11));
        entity.setSearchKey(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setChildNum(cursor.getInt(offset + 13));
        entity.setIsMusic(cursor.getInt(offset + 14));
        entity.setFileSize(cursor.getInt(offset + 15));
        entity.setRes1(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setRes2(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setRes3(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setDownload(cursor.getInt(offset + 19));
        entity.setImgUrl(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setIsVip(cursor.getInt(offset + 21));
        entity.setResType(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setCreateTime(cursor.getLong(offset + 23));
        entity.setVip(cursor.getInt(offset + 24));
        entity.setVipfree(cursor.getInt(offset + 25));
        entity.setBuytype(cursor.getInt(offset + 26));
        entity.setPrice(cursor.getInt(offset + 27));
        entity.setVprice(cursor.getInt(offset + 28));
        entity.setVideoInfosJsonStr(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setOri(cursor.getInt(offset + 30));
        entity.setHasseq(cursor.getInt(offset + 31));
        entity.setSeq(cursor.getInt(offset + 32));
        // Offsets 0 to 33 must all be set here in step with the constructor call above; a field
        // left out would keep its old value after a refresh.
        entity.setIsend(cursor.getInt(offset + 33));
     }
    
    /**
     * Called after an insert with the row id SQLite returned; since _id is an INTEGER PRIMARY KEY
     * it is the rowid itself, so an insert returning 42 leaves entity.getId() at 42.
     */
    @Override
    protected final Long updateKeyAfterInsert(CollData entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * A null entity gives a null key rather than failing.
     */
    @Override
    public Long getKey(CollData entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * True once the entity has an id, whether set by the caller, written by updateKeyAfterInsert
     * or read from a row; a new unsaved entity with a null id has none.
     */
    @Override
    public boolean hasKey(CollData entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true tells the base class that entities of this type can be changed in place, as
     * updateKeyAfterInsert and the in-place readEntity do.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
