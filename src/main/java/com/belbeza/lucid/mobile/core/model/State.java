/*
 * One state row of the ORMLite "states" table, with queries going through StateDao. Its id comes
 * from the data, and toString returns its name.
 */
package com.belbeza.lucid.mobile.core.model;

import com.belbeza.lucid.mobile.app.database.dao.StateDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One state of a multistate feature.
 */
@DatabaseTable(tableName = "states", daoClass = StateDao.class)
public class State {

    @DatabaseField(id = true)
    private int id;

    /**
     * Indexed so that all the states of one feature can be fetched by featureId.
     */
    @DatabaseField(index = true)
    private int featureId;

    @DatabaseField
    private String name;

    public State() {
    }

    public int getId() {
        return id;
    }

    public int getFeatureId() {
        return featureId;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
