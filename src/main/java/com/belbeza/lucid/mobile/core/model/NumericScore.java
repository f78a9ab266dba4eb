/*
 * A row of the ORMLite "numeric_scores" table. It ties an entity and a numeric feature, both given
 * only by id, to the inclusive range of values that entity takes for that feature.
 */
package com.belbeza.lucid.mobile.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The range [min, max] one entity takes for one numeric feature.
 */
@DatabaseTable(tableName = "numeric_scores")
public class NumericScore {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int entityId;

    @DatabaseField
    private int featureId;

    @DatabaseField
    private double min;

    @DatabaseField
    private double max;

    public NumericScore() {
    }

    public int getEntityId() {
        return entityId;
    }

    public int getFeatureId() {
        return featureId;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    /**
     * Both ends are inclusive. With min 2.0 and max 5.0, the values 2.0 and 5.0 return true, while
     * 5.01 returns false. If min equals max, only that one exact value matches.
     */
    public boolean contains(double value) {
        return value >= min && value <= max;
    }
}
