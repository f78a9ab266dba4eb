/*
 * Application subclass that holds process-wide state for the player: a static instance, the key
 * list parsed from the keys.xml asset, one PlayerKey engine and the currently selected key.
 * onCreate creates the engine, loads the keys and publishes the instance, then registers a Glide
 * loader for expansion-file images when the config has one. Callers then run initKey, which picks
 * a key (from a stored id when there are several), configures PlayerKey from it and saves its id
 * in SharedPreferences for the next run. The is*Enabled methods combine app-wide config with
 * per-key flags, and getExpansionFile lazily opens the declared XAPK zips under the instance lock.
 */
package com.belbeza.lucid.mobile;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.belbeza.lucid.mobile.app.analytics.AnalyticsWrapper;
import com.belbeza.lucid.mobile.app.config.Prefs;
import com.belbeza.lucid.mobile.app.constants.Constants;
import com.belbeza.lucid.mobile.app.database.DatabaseHelper;
import com.belbeza.lucid.mobile.app.database.DatabaseManager;
import com.belbeza.lucid.mobile.app.download.XAPKFile;
import com.belbeza.lucid.mobile.app.expansion.ExpansionFile;
import com.belbeza.lucid.mobile.app.expansion.ExpansionFileLoader;
import com.belbeza.lucid.mobile.app.expansion.LiteZipResourceFile;
import com.belbeza.lucid.mobile.app.io.KeysParser;
import com.belbeza.lucid.mobile.app.io.SaxKeysParser;
import com.belbeza.lucid.mobile.app.model.keys.Key;
import com.belbeza.lucid.mobile.app.model.keys.Keys;
import com.belbeza.lucid.mobile.core.PlayerKey;
import com.belbeza.lucid.mobile.core.utils.IOUtils;
import com.belbeza.lucid.mobile.core.utils.L;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LucidPlayer extends Application implements Constants
      {
      private final String LOG_TAG = LucidPlayer.class.getSimpleName();

      //------------------------------------------------------------
      // static fields & methods...
      //------------------------------------------------------------

      private static LucidPlayer instance;

      /**
       * instance is assigned in onCreate, so getInstance and getContext throw
       * IllegalStateException if called before the Application has been created.
       */
      private static void checkInstance()
            {
            if (instance == null)
                  throw new IllegalStateException("null instance");
            }

      public static LucidPlayer getInstance()
            {
            checkInstance();
            return instance;
            }

      public static Context getContext()
            {
            checkInstance();
            return instance.getApplicationContext();
            }

      //------------------------------------------------------------------------
      // --- config ---
      //------------------------------------------------------------------------

      public byte[] getAppSalt()
            {
            return "".getBytes();
            }

      public String getAppPublicKey()
            {
            return "";
            }

      public boolean getAppNeedsEula()
            {
            return false;
            }

      public boolean getAppNeedsLicense()
            {
            return false;
            }

      public XAPKFile[] getXAPKFiles()
            {
            return new XAPKFile[0];
            }

      /**
       * The zips that getXAPKFiles names, opened on first use and then kept open; null when there
       * are none. Throws when one cannot be opened, and tries again on the next call.
       */
      public synchronized LiteZipResourceFile getExpansionFile() throws IOException
            {
            if (expansionFile == null && getXAPKFiles().length > 0)
                  {
                  List<File> files = new ArrayList<>();
                  for (XAPKFile xapkFile : getXAPKFiles())
                        files.add(xapkFile.getFile(this));
                  expansionFile = new LiteZipResourceFile(files);
                  }
            return expansionFile;
            }

      //**************************************************************************
      // --- keys ---
      //**************************************************************************

      public List<Key> getKeys()
            {
            // Every key accessor goes through checkKeys first, so a failed keys.xml load shows up
            // here as IllegalStateException rather than a NullPointerException.
            checkKeys();
            return this.keys.getKeys();
            }

      public int getKeyCount()
            {
            checkKeys();
            return this.keys.getCount();
            }

      public Key getKeyById(int id)
            {
            checkKeys();
            return this.keys.getKey(id);
            }

      /**
       * Linear scan that ignores case; the first match wins, null comes back when none matches,
       * and name must be non-null since equalsIgnoreCase is called on it.
       */
      public Key getKeyByName(String name)
            {
            checkKeys();
            for (Key key : this.keys.getKeys())
                  if (name.equalsIgnoreCase(key.getName()))
                        return key;
            return null;
            }

      private void checkKeys()
            {
            if (keys == null)
                  throw new IllegalStateException("null keys, keys.xml not found or readable?");
            }

      //**************************************************************************
      // --- member data ---
      //**************************************************************************
      private PlayerKey playerKey;
      /**
       * Cached current key; null until initKey runs or getSelectedKey reads the stored id.
       */
      private Key selectedKey;
      /**
       * Parsed from keys.xml in onCreate; stays null when that load fails.
       */
      private Keys keys;
      private LiteZipResourceFile expansionFile;

      /**
       * SharedPreferences file that holds the selected key id across app runs.
       */
      private static final String PREFS_NAME = "LucidPrefs";
      private static final String PREFS_SELECTED_KEY = "selected_key";

      public static final String VIEW_INDEX = "view_index";

      //**************************************************************************
      // --- app / factories ---
      //**************************************************************************

      @Override
      public void onCreate()
            {
            super.onCreate();

            if (playerKey == null)
                  {
                  L.d(LOG_TAG, "creating new playerKey..");
                  playerKey = new PlayerKey();
                  }

            keys = loadKeysFromAssets();
            // Static accessors start working from here, after the keys have been loaded.
            instance = this;

            initGlide(getApplicationContext());
            }

      public AnalyticsWrapper getAnalytics()
            {
            throw new IllegalStateException("not implemented...");
            }

      /**
       * Each key gets its own database, chosen by the selected key's name and version, so a
       * selected key must be resolvable first.
       */
      public DatabaseHelper getDatabaseHelper(Context context)
            {
            return DatabaseManager.getHelper(context, this.getSelectedKey().getName(), this.getSelectedKey().getVersion());
            }

      private void initGlide(Context context)
            {
            L.d(LOG_TAG, "initGlide...");
            // Images stored in the expansion zip load through an ExpansionFile model.
            if (LucidPlayerConfig.hasExpansionFile())
                  Glide.get(context).register(ExpansionFile.class, InputStream.class, new ExpansionFileLoader.Factory());
            }

      public void initKey()
            {
            L.d(LOG_TAG, "initKey, entered..");

            // With two or more keys the stored id decides; otherwise the first key is used without
            // touching preferences. Example: three keys and nothing saved yet gives the key with
            // id 1, the default in readSelectedKey.
            Key key = getKeyCount() > 1 ? readSelectedKey() : getKeys().get(0);

            initKey(key);
            }

      public void initKey(Key key)
            {
            L.d(LOG_TAG, "initKey, key: " + key);

            // selectedKey is assigned before the engine is touched, so it reflects the request
            // even if PlayerKey setup throws.
            this.selectedKey = key;

            // An open key is closed first, then the three options are copied from the key before
            // initKey, so the engine starts with this key's settings; the finally block stores the
            // id even when any of these steps throws.
            try
                  {
                  PlayerKey playerKey = getPlayerKey();

                  // close current key if needed
                  if (playerKey.isInit())
                        playerKey.closeKey();

                  // init the key
                  playerKey.setAllowMisints(key.getAllowMisints());
                  playerKey.setRetainUncerts(key.getRetainUncerts());
                  playerKey.setMatchingType(key.getMatchingType());
                  playerKey.initKey();
                  }
            finally
                  {
                  // store as preference for next app run
                  saveSelectedKey(key);
                  }
            }

      public Key getSelectedKey()
            {
            // Lazy: the first call after process start, with no initKey yet, reads the saved id
            // and caches the key it maps to.
            if (selectedKey == null)
                  this.selectedKey = readSelectedKey();

            return this.selectedKey;
            }

      //**************************************************************************
      // --- convenience methods ---
      //**************************************************************************

      public String getSelectedKeyName()
            {
            return getSelectedKey().getName();
            }

      public boolean isAboutEnabled()
            {
            // Each feature needs both the app-wide switch in LucidPlayerConfig and the selected
            // key's own flag; either one false hides it.
            return LucidPlayerConfig.enableAbout() && getSelectedKey().getEnableAbout();
            }

      public boolean isBestEnabled()
            {
            return LucidPlayerConfig.enableBest() && getSelectedKey().getEnableBest();
            }

      public boolean isDifferencesEnabled()
            {
            return LucidPlayerConfig.enableDifferences() && getSelectedKey().getEnableDifferences();
            }

      public boolean isGlossaryEnabled()
            {
            return LucidPlayerConfig.enableGlossary() && getSelectedKey().getEnableGlossary();
            }

      public boolean isHistoryEnabled()
            {
            return LucidPlayerConfig.enableHistory() && getSelectedKey().getEnableHistory();
            }

      public boolean isHowtoEnabled()
            {
            return LucidPlayerConfig.enableHowto() && getSelectedKey().getEnableHowto();
            }

      public boolean isShareFactsheetEnabled()
            {
            // Unlike the others, sharing a factsheet depends only on the app-wide switch, not on
            // the selected key.
            return LucidPlayerConfig.enableShareFactsheet();
            }

      public boolean isReportingEnabled()
            {
            return LucidPlayerConfig.enableReporting() && getSelectedKey().getEnableReporting();
            }

      public boolean isTermsEnabled()
            {
            return LucidPlayerConfig.enableTerms() && getSelectedKey().getEnableTerms();
           }

      public boolean isTutorialEnabled()
            {
            return LucidPlayerConfig.enableTutorial() && getSelectedKey().getEnableTutorial();
            }

      public boolean showWelcomeMessage()
            {
            // Shown only while the app enables it and the user has not chosen to hide it in Prefs.
            return LucidPlayerConfig.showWelcomeMessage() && (!Prefs.instance().getHideWelcomeMessage());
            }

      public PlayerKey getPlayerKey()
            {
            // playerKey is created in onCreate, so this throws only when called before that.
            if (playerKey == null)
                  throw new IllegalStateException("null playerKey");

            return playerKey;
            }

      private Key readSelectedKey()
            {
            SharedPreferences prefs = getLucidPreferences();
            // Falls back to id 1 when no selection has been saved yet.
            int keyId = prefs.getInt(PREFS_SELECTED_KEY, 1);
            return keys.getKey(keyId);
            }

      private void saveSelectedKey(Key key)
            {
            SharedPreferences.Editor prefs = getLucidPreferences().edit();
            prefs.putInt(PREFS_SELECTED_KEY, key.getId());
            // commit writes synchronously, so the id is stored before initKey returns.
            prefs.commit();
            }

      private SharedPreferences getLucidPreferences()
            {
            // MODE_PRIVATE keeps the file readable only by this app.
            return this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            }

      private Keys loadKeysFromAssets()
            {
            L.d(LOG_TAG, "loadKeysFromAssets, entered");

            InputStream is = null;
            KeysParser parser;
            Keys keys = null;

            // keys.xml is read from the APK assets and parsed by the SAX-based parser into a Keys
            // object.
            try
                  {
                  is = getAssets().open("keys.xml");
                  parser = new SaxKeysParser();
                  keys = parser.parseKeys(is);
                  }
            catch (IOException e)
                  {
                  // An IOException is logged and swallowed, leaving keys null; callers learn of it
                  // later through checkKeys.
                  L.e(LOG_TAG,  "exception parsing keys: " + e.getMessage(), e);
                  }
            finally
                  {
                  // Runs on both paths, so the asset stream is released whether parsing succeeded
                  // or not.
                  IOUtils.closeQuietly(is);
                  }
            return keys;
            }
      }
