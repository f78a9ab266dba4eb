/*
 * OrmLite DAO for state images, adding one lookup by state that returns rows in ascending id
 * order.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.belbeza.lucid.mobile.core.model.StateImage;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class StateImageDao extends BaseDaoImpl<StateImage, Integer> {

    public StateImageDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, StateImage.class);
    }

    /**
     * The state's images in the key's order; empty when it has none.
     */
    public List<StateImage> getImagesForState(int stateId) throws SQLException {
        // SelectArg binds the id as a query parameter; "stateId" and "id" must match StateImage's
        // column names, or the query fails with SQLException.
        return queryBuilder().orderBy("id", true)
                .where().eq("stateId", new SelectArg(stateId)).query();
    }
}
