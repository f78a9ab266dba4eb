/*
 * Builds and owns one key's SQLite database through OrmLite. On first open, onCreate makes the
 * tables in TABLES, parses the bundled JSON with Gson into KeyData and inserts its lists table by
 * table. onUpgrade drops the same tables and reruns onCreate, so an upgrade always rebuilds from
 * the asset and never migrates rows. The typed getters hand OrmLite's DAOs to the rest of the
 * player.
 */
package com.belbeza.lucid.mobile.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belbeza.lucid.mobile.app.database.dao.EntityImageDao;
import com.belbeza.lucid.mobile.app.database.dao.FeatureDao;
import com.belbeza.lucid.mobile.app.database.dao.FeatureImageDao;
import com.belbeza.lucid.mobile.app.database.dao.StateDao;
import com.belbeza.lucid.mobile.app.database.dao.StateImageDao;
import com.belbeza.lucid.mobile.core.model.Entity;
import com.belbeza.lucid.mobile.core.model.EntityImage;
import com.belbeza.lucid.mobile.core.model.Feature;
import com.belbeza.lucid.mobile.core.model.FeatureImage;
import com.belbeza.lucid.mobile.core.model.NumericScore;
import com.belbeza.lucid.mobile.core.model.State;
import com.belbeza.lucid.mobile.core.model.StateImage;
import com.belbeza.lucid.mobile.core.model.StateScore;
import com.belbeza.lucid.mobile.core.utils.IOUtils;
import com.belbeza.lucid.mobile.core.utils.L;
import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

/**
 * The database of one key, "<name>.db". It is filled on creation from the key's data file in
 * assets, "<name>/key.json", and filled again when the key's version goes up.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String LOG_TAG = DatabaseHelper.class.getSimpleName();

    /**
     * Every table the key needs; onCreate creates and onUpgrade drops exactly this list, so a new
     * model class must be added here or it is neither created nor cleared.
     */
    private static final List<Class<?>> TABLES = Arrays.<Class<?>>asList(Entity.class, Feature.class,
            State.class, StateScore.class, NumericScore.class, EntityImage.class, FeatureImage.class,
            StateImage.class);

    private final Context mContext;

    private final String mName;

    public DatabaseHelper(Context context, String name, int version) {
        // The version passed in decides whether SQLiteOpenHelper calls onCreate, onUpgrade or
        // neither on first use; for example, a stored version 2 opened with 3 leads to
        // onUpgrade(..., 2, 3).
        super(context, name + ".db", null, version);
        this.mContext = context;
        this.mName = name;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        L.d(LOG_TAG, "onCreate, loading key data: " + mName);
        // Declared outside the try so that the finally block can close it whether parsing succeeds
        // or throws.
        InputStream is = null;
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
            is = mContext.getAssets().open(mName + "/key.json");
            // The whole file is read into one string before Gson parses it, so memory use grows
            // with key.json's size; a list absent from the JSON leaves its KeyData field null.
            KeyData data = new Gson().fromJson(IOUtils.toString(is, "UTF-8"), KeyData.class);
            // Rows are created one by one, in TABLES order, each through its DAO's create, so a
            // duplicate id in the file fails with SQLException and aborts the whole creation.
            insert(getEntityDao(), data.entities);
            insert(getFeatureDao(), data.features);
            insert(getStateDao(), data.states);
            insert(getStateScoreDao(), data.stateScores);
            insert(getNumericScoreDao(), data.numericScores);
            insert(getEntityImageDao(), data.entityImages);
            insert(getFeatureImageDao(), data.featureImages);
            insert(getStateImageDao(), data.stateImages);
        } catch (SQLException | IOException e) {
            // Thrown on, so that SQLiteOpenHelper rolls the creation back and no half-filled key
            // is left behind.
            throw new IllegalStateException("cannot create key database: " + mName, e);
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        L.d(LOG_TAG, "onUpgrade, " + oldVersion + " -> " + newVersion);
        try {
            for (Class<?> table : TABLES) {
                // The true argument ignores errors, so a table that does not exist yet does not
                // stop the others from being dropped.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot drop key tables: " + mName, e);
        }
        // Recreates and refills from key.json inside the same upgrade transaction, so a failure in
        // onCreate rolls the drop back as well.
        onCreate(database, connectionSource);
    }

    private static <T> void insert(Dao<T, Integer> dao, List<T> rows) throws SQLException {
        // A null list, from a table absent in key.json, leaves that table empty instead of
        // failing.
        if (rows != null) {
            for (T row : rows) {
                dao.create(row);
            }
        }
    }

    /**
     * OrmLite caches DAOs, so repeated calls return the same object.
     */
    public Dao<Entity, Integer> getEntityDao() throws SQLException {
        return getDao(Entity.class);
    }

    public FeatureDao getFeatureDao() throws SQLException {
        // OrmLite builds the DAO from Feature's table configuration; the FeatureDao return type
        // holds only if that configuration names FeatureDao as its DAO class, and the same goes
        // for the other custom DAO getters.
        return getDao(Feature.class);
    }

    public StateDao getStateDao() throws SQLException {
        return getDao(State.class);
    }

    public Dao<StateScore, Integer> getStateScoreDao() throws SQLException {
        return getDao(StateScore.class);
    }

    public Dao<NumericScore, Integer> getNumericScoreDao() throws SQLException {
        return getDao(NumericScore.class);
    }

    public EntityImageDao getEntityImageDao() throws SQLException {
        return getDao(EntityImage.class);
    }

    public FeatureImageDao getFeatureImageDao() throws SQLException {
        return getDao(FeatureImage.class);
    }

    public StateImageDao getStateImageDao() throws SQLException {
        return getDao(StateImage.class);
    }

    /**
     * The layout of key.json: one list per table, each row with the model class's field names.
     */
    private static class KeyData {
        /**
         * Field names must match key.json's keys exactly, since Gson maps them by name; a renamed
         * field silently reads as null.
         */
        List<Entity> entities;
        List<Feature> features;
        List<State> states;
        List<StateScore> stateScores;
        List<NumericScore> numericScores;
        List<EntityImage> entityImages;
        List<FeatureImage> featureImages;
        List<StateImage> stateImages;
    }
}
