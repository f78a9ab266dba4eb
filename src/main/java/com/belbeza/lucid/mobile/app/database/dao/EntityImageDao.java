/*
 * OrmLite DAO for entity images, adding one lookup by entity that returns rows in ascending id
 * order.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.belbeza.lucid.mobile.core.model.EntityImage;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class EntityImageDao extends BaseDaoImpl<EntityImage, Integer> {

    public EntityImageDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, EntityImage.class);
    }

    /**
     * The entity's images in the key's order; empty when it has none.
     */
    public List<EntityImage> getImagesForEntity(int entityId) throws SQLException {
        // SelectArg binds the id as a query parameter; "entityId" and "id" must match
        // EntityImage's column names, or the query fails with SQLException.
        return queryBuilder().orderBy("id", true)
                .where().eq("entityId", new SelectArg(entityId)).query();
    }
}
