/*
 * OrmLite DAO for features with two shortcuts, one by id and one for the full list.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.belbeza.lucid.mobile.core.model.Feature;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class FeatureDao extends BaseDaoImpl<Feature, Integer> {

    public FeatureDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Feature.class);
    }

    /**
     * Null when no feature has this id.
     */
    public Feature getFeature(int featureId) throws SQLException {
        return queryForId(featureId);
    }

    /**
     * Every feature, in id order (the key's order).
     */
    public List<Feature> getFeatures() throws SQLException {
        // Loads every row in one query with no paging, so the whole table is held in memory at
        // once.
        return queryBuilder().orderBy("id", true).query();
    }
}
