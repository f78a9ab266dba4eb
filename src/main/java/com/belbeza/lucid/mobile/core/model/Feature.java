/*
 * A key feature stored in the ORMLite "features" table, with queries going through FeatureDao. A
 * feature is linked to its parent group by groupId, and toString returns its name.
 */
package com.belbeza.lucid.mobile.core.model;

import com.belbeza.lucid.mobile.app.database.dao.FeatureDao;
import com.belbeza.lucid.mobile.core.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A character of the key. A multistate feature has states; a numeric one has a value range per
 * entity and may have units; a group feature (a parent named by other features' groupId) has
 * neither and is never offered for selection.
 */
@DatabaseTable(tableName = "features", daoClass = FeatureDao.class)
public class Feature {

    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private String name;

    /** The name used in lists in place of the group path, when set. */
    @DatabaseField
    private String listName;

    /** Id of the parent group feature, -1 for none. */
    @DatabaseField
    private int groupId = -1;

    /**
     * Text shown beside numeric values. It may be null.
     */
    @DatabaseField
    private String units;

    /**
     * When true, the feature is scored through NumericScore ranges instead of states.
     */
    @DatabaseField
    private boolean numeric;

    public Feature() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean hasListName() {
        return StringUtils.isNotEmpty(listName);
    }

    public String getListName() {
        return listName;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getUnits() {
        return units;
    }

    public boolean isNumeric() {
        return numeric;
    }

    @Override
    public String toString() {
        return name;
    }
}
