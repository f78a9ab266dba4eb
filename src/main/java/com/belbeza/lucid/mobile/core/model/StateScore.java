/*
 * A row of the ORMLite "state_scores" table linking an entity id to a state id. The value says how
 * the entity holds that state. There is no row at all for a state the entity lacks.
 */
package com.belbeza.lucid.mobile.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The score of one entity for one state. An entity with no score for a state does not have it.
 */
@DatabaseTable(tableName = "state_scores")
public class StateScore {

    /** The state is usual for the entity. */
    public static final int COMMON = 1;
    /** The state occurs, but rarely. */
    public static final int RARE = 2;
    /** The key's author is not sure the entity has the state. */
    public static final int UNCERTAIN = 3;
    /** The entity lacks the state, but users are likely to think it has it. */
    public static final int MISINTERPRETED = 4;

    /**
     * Generated by the database when the row is inserted, because one entity can have many state
     * scores.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int entityId;

    @DatabaseField
    private int stateId;

    /**
     * Expected to be one of COMMON, RARE, UNCERTAIN or MISINTERPRETED. Nothing here checks that.
     */
    @DatabaseField
    private int value;

    public StateScore() {
    }

    public int getEntityId() {
        return entityId;
    }

    public int getStateId() {
        return stateId;
    }

    public int getValue() {
        return value;
    }
}
