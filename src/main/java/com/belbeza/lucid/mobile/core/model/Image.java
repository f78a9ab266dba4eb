/*
 * Base class holding the columns that every image table has in common. Each ORMLite subclass adds
 * its own indexed owner id.
 */
package com.belbeza.lucid.mobile.core.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * An image file name (under the key's images/ and thumbs/ folders) with an optional caption. Its
 * subclasses tie it to an entity, a feature or a state.
 */
public abstract class Image {

    /**
     * The database assigns this id on insert, because images have no id of their own in the data.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String filename;

    @DatabaseField
    private String caption;

    public String getFilename() {
        return filename;
    }

    public String getCaption() {
        return caption;
    }
}
