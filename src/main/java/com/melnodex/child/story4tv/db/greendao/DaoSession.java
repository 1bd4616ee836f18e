/*
 * Builds one CollDataDao and one HisDataDao on a shared database and registers each under its
 * entity class, so session calls on a CollData or HisData object reach the matching DAO. Each DAO
 * gets its own copy of the config from the passed map, with an identity scope of the requested
 * type, and clear empties both scopes.
 */
package com.melnodex.child.story4tv.db.greendao;

import com.melnodex.child.story4tv.db.data.CollData;
import com.melnodex.child.story4tv.db.data.HisData;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig collDataDaoConfig;
    private final DaoConfig hisDataDaoConfig;

    private final CollDataDao collDataDao;
    private final HisDataDao hisDataDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own config and identity scope, so sessions built from the
        // same map don't share cached entities; a map without a CollDataDao.class entry returns
        // null here and the constructor fails.
        collDataDaoConfig = daoConfigMap.get(CollDataDao.class).clone();
        collDataDaoConfig.initIdentityScope(type);

        hisDataDaoConfig = daoConfigMap.get(HisDataDao.class).clone();
        hisDataDaoConfig.initIdentityScope(type);

        collDataDao = new CollDataDao(collDataDaoConfig, this);
        hisDataDao = new HisDataDao(hisDataDaoConfig, this);

        registerDao(CollData.class, collDataDao);
        registerDao(HisData.class, hisDataDao);
    }
    
    public void clear() {
        collDataDaoConfig.clearIdentityScope();
        hisDataDaoConfig.clearIdentityScope();
    }

    public CollDataDao getCollDataDao() {
        return collDataDao;
    }

    public HisDataDao getHisDataDao() {
        return hisDataDao;
    }

}
