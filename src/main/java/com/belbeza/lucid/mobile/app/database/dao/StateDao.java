/*
 * OrmLite DAO for states, with a lookup by primary key and a lookup of one feature's states.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.belbeza.lucid.mobile.core.model.State;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class StateDao extends BaseDaoImpl<State, Integer> {

    public StateDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, State.class);
    }

    /**
     * Null when no state has this id.
     */
    public State getState(int stateId) throws SQLException {
        // Delegates to queryForId, which finds the row by primary key.
        return queryForId(stateId);
    }

    /**
     * The feature's states in id order; empty for a numeric or group feature.
     */
    public List<State> getStatesForFeature(int featureId) throws SQLException {
        // An unknown featureId also gives an empty list, so an empty result does not prove the
        // feature exists; "featureId" must match State's column name.
        return queryBuilder().orderBy("id", true)
                .where().eq("featureId", new SelectArg(featureId)).query();
    }
}
