/*
 * Maps HisData objects to rows of the HIS_DATA SQLite table for greenDAO, which calls these
 * methods as it writes, reads and caches entities. Each field's position in Properties must agree
 * with three things: its column order in createTable, its 1-based bind index in bindValues
 * (position + 1) and its cursor index in readEntity (offset + position). After an insert,
 * updateKeyAfterInsert writes the assigned row id back into the entity, and getKey and hasKey then
 * report it. The RID column is UNIQUE, so inserting with insert-or-replace a row whose RID already
 * exists replaces the old row.
 */
package com.melnodex.child.story4tv.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melnodex.child.story4tv.db.data.HisData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "HIS_DATA".
*/
public class HisDataDao extends AbstractDao<HisData, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "HIS_DATA";

    /**
     * Properties of entity HisData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the field's position, the fourth marks the primary key and the
         * last is the SQL column name, so the key lives in the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Backed by the UNIQUE RID column, so no two stored rows share a rid value.
         */
        public final static Property Rid = new Property(1, int.class, "rid", false, "RID");
        public final static Property Name = new Property(2, String.class, "name", false, "name");
        public final static Property ImgUrl = new Property(3, String.class, "imgUrl", false, "img_url");
        public final static Property Playcnt = new Property(4, long.class, "playcnt", false, "playcnt");
        public final static Property RequestType = new Property(5, int.class, "requestType", false, "request_type");
        public final static Property ChildNum = new Property(6, int.class, "childNum", false, "child_num");
        public final static Property Vip = new Property(7, int.class, "vip", false, "vip");
        public final static Property CreateTime = new Property(8, long.class, "createTime", false, "create_time");
        public final static Property ChildName = new Property(9, String.class, "childName", false, "child_name");
        public final static Property ChildId = new Property(10, long.class, "childId", false, "child_id");
    }


    public HisDataDao(DaoConfig config) {
        super(config);
    }
    
    public HisDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "HIS_DATA" (...),
        // so calling it when the table already exists does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // This column order is the order readEntity reads from the cursor; _id is AUTOINCREMENT,
        // so an insert with a NULL id gets a new row id that SQLite never reuses.
        db.execSQL("CREATE TABLE " + constraint + "\"HIS_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"RID\" INTEGER NOT NULL UNIQUE ," + // 1: rid
                "\"name\" TEXT," + // 2: name
                "\"img_url\" TEXT," + // 3: imgUrl
                "\"playcnt\" INTEGER NOT NULL ," + // 4: playcnt
                "\"request_type\" INTEGER NOT NULL ," + // 5: requestType
                "\"child_num\" INTEGER NOT NULL ," + // 6: childNum
                "\"vip\" INTEGER NOT NULL ," + // 7: vip
                "\"create_time\" INTEGER NOT NULL ," + // 8: createTime
                "\"child_name\" TEXT," + // 9: childName
                "\"child_id\" INTEGER NOT NULL );"); // 10: childId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HIS_DATA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, HisData entity) {
        // The statement is reused between entities, so clearing first means a null nullable field
        // stays unbound, which SQLite stores as NULL, rather than keeping the previous entity's
        // value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL so SQLite assigns the key; a set id writes or
            // replaces that exact row.
            stmt.bindLong(1, id);
        }
        // The primitive fields are always bound, which matches their NOT NULL columns.
        stmt.bindLong(2, entity.getRid());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(4, imgUrl);
        }
        stmt.bindLong(5, entity.getPlaycnt());
        stmt.bindLong(6, entity.getRequestType());
        stmt.bindLong(7, entity.getChildNum());
        stmt.bindLong(8, entity.getVip());
        stmt.bindLong(9, entity.getCreateTime());
 
        String childName = entity.getChildName();
        if (childName != null) {
            stmt.bindString(10, childName);
        }
        stmt.bindLong(11, entity.getChildId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HisData entity) {
        // Same binding as the DatabaseStatement version, used when a raw Android SQLiteStatement
        // is passed in; both must keep the same parameter order.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getRid());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(4, imgUrl);
        }
        stmt.bindLong(5, entity.getPlaycnt());
        stmt.bindLong(6, entity.getRequestType());
        stmt.bindLong(7, entity.getChildNum());
        stmt.bindLong(8, entity.getVip());
        stmt.bindLong(9, entity.getCreateTime());
 
        String childName = entity.getChildName();
        if (childName != null) {
            stmt.bindString(10, childName);
        }
        stmt.bindLong(11, entity.getChildId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this table's columns, at offset + 0, and a NULL there yields a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HisData readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this table's columns begin, so with offset 3 the name
        // column is read from index 5; key and TEXT columns are checked with isNull, the NOT NULL
        // ones are read directly.
        HisData entity = new HisData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // rid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // imgUrl
            cursor.getLong(offset + 4), // playcnt
            cursor.getInt(offset + 5), // requestType
            cursor.getInt(offset + 6), // childNum
            cursor.getInt(offset + 7), // vip
            cursor.getLong(offset + 8), // createTime
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // childName
            cursor.getLong(offset + 10) // childId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HisData entity, int offset) {
        // Refreshes an existing object in place from the cursor, using the same offsets as the
        // readEntity that builds a new object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRid(cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImgUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPlaycnt(cursor.getLong(offset + 4));
        entity.setRequestType(cursor.getInt(offset + 5));
        entity.setChildNum(cursor.getInt(offset + 6));
        entity.setVip(cursor.getInt(offset + 7));
        entity.setCreateTime(cursor.getLong(offset + 8));
        entity.setChildName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setChildId(cursor.getLong(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(HisData entity, long rowId) {
        // For a table with an INTEGER PRIMARY KEY, the insert's row id is the _id value, so after
        // this call the entity carries its stored key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HisData entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(HisData entity) {
        // Expects a non-null entity; an entity that has not been inserted yet has a null id and
        // reports false.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update HisData rows by their key.
        return true;
    }
    
}
