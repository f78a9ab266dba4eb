/*
 * OrmLite DAO for feature images, adding one lookup by feature that returns rows in ascending id
 * order.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.belbeza.lucid.mobile.core.model.FeatureImage;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class FeatureImageDao extends BaseDaoImpl<FeatureImage, Integer> {

    public FeatureImageDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, FeatureImage.class);
    }

    /**
     * The feature's images in the key's order; empty when it has none.
     */
    public List<FeatureImage> getImagesForFeature(int featureId) throws SQLException {
        // SelectArg binds the id as a query parameter; "featureId" and "id" must match
        // FeatureImage's column names, or the query fails with SQLException.
        return queryBuilder().orderBy("id", true)
                .where().eq("featureId", new SelectArg(featureId)).query();
    }
}
