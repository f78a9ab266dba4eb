/*
 * A keyed item stored in the ORMLite "entities" table. Its id comes from the data and is not
 * generated. Its name serves as its display text.
 */
package com.belbeza.lucid.mobile.core.model;

import com.belbeza.lucid.mobile.core.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An item the key identifies (a species). The factsheet is an asset path such as
 * "cycads/text/e_altensteinii.htm"; empty when the entity has none.
 */
@DatabaseTable(tableName = "entities")
public class Entity {

    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private String name;

    @DatabaseField
    private String factSheet;

    public Entity() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * This is true only when factSheet is neither null nor empty, so callers should check it
     * before using getFactSheetPath.
     */
    public boolean getHasFactSheet() {
        return StringUtils.isNotEmpty(factSheet);
    }

    public String getFactSheetPath() {
        return factSheet;
    }

    @Override
    public String toString() {
        return name;
    }
}
