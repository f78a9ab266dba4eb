/*
 * Fixed answers to the player's questions about which features, start-up steps, messages and web
 * view settings this app uses. Every switch is a static method that returns a constant. The one
 * exception is hasExpansionFile, which asks the LucidPlayer singleton at call time, so the player
 * must exist before it is called.
 */
package com.belbeza.lucid.mobile;

/**
 * Static switches of the player, set to this app's choices. Switches whose target this app cannot
 * start (reports, tutorial, custom search: outside activities) are off.
 */
public class LucidPlayerConfig
      {
      /**
       * The drawer view index the main screen opens on; -1 keeps the features page.
       */
      public static final int DEFAULT_VIEW_INDEX = -1;

      // --- features ---

      public static boolean enableAbout() { return true; }

      public static boolean enableBest() { return true; }

      public static boolean enableDifferences() { return true; }

      public static boolean enableGlossary() { return true; }

      public static boolean enableHistory() { return true; }

      public static boolean enableHome() { return false; }

      public static boolean enableHowto() { return true; }

      /**
       * Off, in step with reportListFromNavDrawer and with the report list action name below,
       * which gives no action to start.
       */
      public static boolean enableReporting() { return false; }

      public static boolean enableShareFactsheet() { return true; }

      public static boolean enableTerms() { return true; }

      /**
       * Off, in step with tutorialActionName, which names no action.
       */
      public static boolean enableTutorial() { return false; }

      /**
       * Off, in step with customSearchAction, which names no action.
       */
      public static boolean useCustomSearch() { return false; }

      // --- outside actions (none in this app) ---

      public static String reportListActionName() { return ""; }

      public static boolean reportListFromNavDrawer() { return false; }

      public static String tutorialActionName() { return ""; }

      public static String customSearchAction() { return ""; }

      // --- start-up ---

      public static boolean hasSplashScreen() { return false; }

      /**
       * On, so start-up goes through the action that introActionName returns, and that action must
       * stay in step with the manifest.
       */
      public static boolean hasIntroPage() { return true; }

      /**
       * The action IntroHomeActivity answers in the manifest.
       */
      public static String introActionName() { return "com.belbeza.mobile.sanbi.cycad_id.action.INTRO_HOME"; }

      /**
       * Expansion files are used exactly when the player names some.
       */
      public static boolean hasExpansionFile() { return LucidPlayer.getInstance().getXAPKFiles().length > 0; }

      // --- messages and confirmations ---

      public static boolean showWarningMessage() { return true; }

      public static boolean showWelcomeMessage() { return true; }

      public static boolean showWelcomeNotification() { return false; }

      public static boolean showFindBestMessage() { return true; }

      public static boolean confirmKeyRestart() { return true; }

      public static boolean confirmKeyExit() { return true; }

      // --- display ---

      public static boolean displayKeyTitleInStatusBar() { return false; }

      public static boolean featurePager() { return false; }

      public static boolean featureTitleFromGroup() { return false; }

      /**
       * Only the state switch turns paging on; features are shown without a pager, since
       * featurePager is false.
       */
      public static boolean statePager() { return true; }

      public static boolean useCustomTypeFace() { return false; }

      public static boolean useKeyResources() { return false; }

      public static boolean useSharedImages() { return false; }

      /**
       * Name parts that stay upright in an italicised scientific name.
       */
      public static String[] italicSeparators() { return new String[] {"subsp.", "var.", "sp.", "spp.", "cf.", "aff.", "x", "f."}; }

      // --- web views ---

      public static boolean webViewEnableHwAccel() { return false; }

      public static boolean webViewEnableJavascript() { return true; }

      public static boolean webViewEnableZoom() { return true; }

      /**
       * Links that leave the key's own pages are handed to the system's viewer instead of loading
       * inside the web view.
       */
      public static boolean webViewExternalUrlsSystemViewer() { return true; }
      }
