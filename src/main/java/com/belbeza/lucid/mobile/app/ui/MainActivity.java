/*
 * Runs the main screen of a key player: a three-page ViewPager (selections, available features,
 * remaining entities) and a navigation drawer that lists those pages with live counts plus the
 * actions the player and config enable. Startup behaviour comes from one-shot intent extras read
 * in onCreate: warning, key initialisation, welcome message and a pending restart. While resumed,
 * the activity listens for key events from AppEventManager, which drive snackbar messages, drawer
 * refreshes and clearing of the find-best state. That state (mBestList, mBestPos, mInFindBest) is
 * built by findBest, stepped by nextBest and cleared by resetBest. Exit and restart confirmations
 * come back through onDialogResult.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.actions.GlossaryAction;
import com.belbeza.lucid.mobile.app.analytics.Analytics;
import com.belbeza.lucid.mobile.app.config.Prefs;
import com.belbeza.lucid.mobile.app.constants.Constants;
import com.belbeza.lucid.mobile.app.dialogs.ConfirmDialog;
import com.belbeza.lucid.mobile.app.dialogs.WarningDialog;
import com.belbeza.lucid.mobile.app.drawer.ActionDrawerItem;
import com.belbeza.lucid.mobile.app.drawer.DividerDrawerItem;
import com.belbeza.lucid.mobile.app.drawer.DrawerItem;
import com.belbeza.lucid.mobile.app.drawer.DrawerListAdapter;
import com.belbeza.lucid.mobile.app.drawer.ViewDrawerItem;
import com.belbeza.lucid.mobile.app.helpers.SnackbarHelper;
import com.belbeza.lucid.mobile.app.listener.BackButtonPressedListener;
import com.belbeza.lucid.mobile.app.listener.DialogListener;
import com.belbeza.lucid.mobile.app.listener.ItemClickListener;
import com.belbeza.lucid.mobile.app.model.keys.Key;
import com.belbeza.lucid.mobile.app.tasks.FindBestTask;
import com.belbeza.lucid.mobile.app.tasks.RestartKeyTask;
import com.belbeza.lucid.mobile.app.tools.LucidActivity;
import com.belbeza.lucid.mobile.app.utils.ResourceUtils;
import com.belbeza.lucid.mobile.core.event.AppEvent;
import com.belbeza.lucid.mobile.core.event.AppEventManager;
import com.belbeza.lucid.mobile.core.model.Feature;
import com.belbeza.lucid.mobile.core.utils.CollectionUtils;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.lucid.mobile.core.utils.StringUtils;
import com.belbeza.mobile.sanbi.cycad_id.intro.IntroContentActivity;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the listener for item clicks from the pager fragments, for app events while resumed, and
 * for dialog results from ConfirmDialog and WarningDialog.
 */
public class MainActivity extends LucidActivity 
	implements 
		Constants,
		ItemClickListener,
		AppEventManager.AppEventListener,
		DialogListener {
	
	private final String LOG_TAG = MainActivity.class.getSimpleName();

	/**
	 * Positions in the ViewPager, so selections sits left of features. PAGE_COUNT is the adapter
	 * size and must stay one past the last page.
	 */
	public static final int PAGE_SELECTIONS = 0;
	public static final int PAGE_FEATURES = 1;
	public static final int PAGE_ENTITIES = 2;
	public static final int PAGE_COUNT = 3;
	
	/**
	 * Drawer view indices use their own numbering, which differs from the page positions above.
	 * getPageFromViewIndex maps VIEW_FEATURES_AVAILABLE (0) to PAGE_FEATURES (1) and
	 * VIEW_FEATURES_SELECTED (1) to PAGE_SELECTIONS (0).
	 */
	public static final int VIEW_FEATURES_AVAILABLE = 0;
	public static final int VIEW_FEATURES_SELECTED = 1;
	public static final int VIEW_ENTITIES_REMAINING = 2;

	/**
	 * Dialog type handed to WarningDialog and matched in onDialogResult. It must not collide with
	 * the ConfirmDialog types 1 (exit) and 2 (restart).
	 */
	private static final int DIALOG_WARNING = 1001;
	
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private ListView mDrawerList;
	private NavigationAdapter mNavAdapter;
	private ViewPager mViewPager;
	private DrawerListAdapter mDrawerAdapter;
	/**
	 * Page titles that callers override through setPageTitle, keyed by page position. A page with
	 * no entry falls back to a resource string in getPageTitle.
	 */
	private SparseArray<String> mPageTitles;
	/**
	 * Last title applied through setTitle. The drawer toggle restores it when the drawer closes,
	 * since opening the drawer replaces the action bar title.
	 */
	private CharSequence mTitle;
	/**
	 * True only while FindBestTask runs. doFindBest and doRestart both do nothing while it is set.
	 */
	private boolean mInFindBest;
	/**
	 * Cached feature ids from the last FindBestTask. Null means the next find-best request runs
	 * the task again.
	 */
	private List<Integer> mBestList;
	/**
	 * Index into mBestList of the feature shown last, or -1 before the first one is shown.
	 */
	private int mBestPos;
	/**
	 * Page that back navigation returns to and that a key restart shows.
	 * LucidPlayerConfig.DEFAULT_VIEW_INDEX can change it in onCreate.
	 */
	private int mDefaultPage = PAGE_FEATURES;
	/**
	 * Pending-restart flag, set by the settings result or a launch extra. onResume acts on it once
	 * the key is initialised, and onRestartKey clears it.
	 */
	private boolean mNeedsRestart;
	private View mSnackbarLayout;
	
	// weak references to the pager fragments
	private WeakReference<FeaturesChosenFragment> mSelectionsFragmentRef;
	private WeakReference<FeaturesAvailableFragment> mFeaturesFragmentRef;
	private WeakReference<EntitiesRemainingFragment> mEntitiesFragmentRef;

	//
	// activity methods

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Everything below needs the inflated layout, so setContentView must come first.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
		mSnackbarLayout = findViewById(R.id.snackbarLayout);

		mPageTitles = new SparseArray<String>();
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);		
		
		// view pager
		
		mViewPager = (ViewPager)findViewById(R.id.view_pager);		
		// With three pages, a limit of 2 keeps every page attached whatever the current page is.
		// That lets instantiateItem fill all three fragment references used by back handling,
		// restart and find best.
		mViewPager.setOffscreenPageLimit(2);
		mNavAdapter = new NavigationAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mNavAdapter);
        mViewPager.addOnPageChangeListener(new NavigationListener());

        // drawer list
		
		mDrawerAdapter = new DrawerListAdapter(this);		
		
		// Name and count are passed as null because MainViewDrawerItem computes both on each read.
		// A notifyDataSetChanged therefore shows fresh counts.
		mDrawerAdapter.add(new MainViewDrawerItem(VIEW_FEATURES_AVAILABLE, null, null));
		mDrawerAdapter.add(new MainViewDrawerItem(VIEW_FEATURES_SELECTED, null, null));
		mDrawerAdapter.add(new MainViewDrawerItem(VIEW_ENTITIES_REMAINING, null, null));
		mDrawerAdapter.add(new DividerDrawerItem());
		
		// Action entries appear in the order added, and each is added only when its feature is
		// enabled. The first string is the name DrawerListListener matches, ignoring case.
		if (LucidPlayerConfig.enableHome()){mDrawerAdapter.add(new ActionDrawerItem("home", R.drawable.ic_home2, R.string.home));}
		
        mDrawerAdapter.add(new ActionDrawerItem("restart", R.drawable.ic_restart2, R.string.restart));
        if (LucidPlayer.getInstance().isBestEnabled()){mDrawerAdapter.add(new ActionDrawerItem("find_best", R.drawable.ic_find_best2, R.string.find_best));}
        if (LucidPlayer.getInstance().isDifferencesEnabled()){mDrawerAdapter.add(new ActionDrawerItem("differences", R.drawable.ic_differences2, R.string.differences));}
        if (LucidPlayer.getInstance().isGlossaryEnabled()){mDrawerAdapter.add(new ActionDrawerItem("glossary", R.drawable.ic_glossary, R.string.glossary));}
        if (LucidPlayer.getInstance().isHistoryEnabled()){mDrawerAdapter.add(new ActionDrawerItem("history", R.drawable.ic_history3, R.string.history));}
        if (LucidPlayer.getInstance().isHowtoEnabled()){mDrawerAdapter.add(new ActionDrawerItem("howto", R.drawable.ic_howto2, R.string.howto));}
        if (LucidPlayer.getInstance().isReportingEnabled() && LucidPlayerConfig.reportListFromNavDrawer()){mDrawerAdapter.add(new ActionDrawerItem("reports", R.drawable.ic_reports2, R.string.reports));}
        if (LucidPlayer.getInstance().isTermsEnabled()){mDrawerAdapter.add(new ActionDrawerItem("terms", R.drawable.ic_glossary, R.string.terms));}
        if (LucidPlayer.getInstance().isTutorialEnabled()){mDrawerAdapter.add(new ActionDrawerItem("tutorial", R.drawable.ic_tutorial2, R.string.tutorial));}
        if (LucidPlayer.getInstance().isAboutEnabled()){mDrawerAdapter.add(new ActionDrawerItem("about", R.drawable.ic_about2, R.string.about));}
		
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerList.setAdapter(mDrawerAdapter);        
        mDrawerList.setOnItemClickListener(new DrawerListListener());
        mDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        // actionbar settings
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        
		// action bar drawer toggle
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
			
			@Override
			public void onDrawerClosed(View view) {			
				getSupportActionBar().setTitle(mTitle);		
				supportInvalidateOptionsMenu();
			}
			
			@Override
			public void onDrawerOpened(View drawerView) {

				// The snackbar is dismissed so it does not stay over the content behind the open
				// drawer.
				SnackbarHelper.dismiss();				
				
				if (LucidPlayer.getInstance().getKeyCount() > 1 && LucidPlayerConfig.displayKeyTitleInStatusBar()) {
					getSupportActionBar().setTitle(getSelectedKey().getTitle());
				} else {
					getSupportActionBar().setTitle(R.string.menu_status);
				}
				
				supportInvalidateOptionsMenu();
			}
		};
        
		mDrawerToggle.setDrawerIndicatorEnabled(true);		
		mDrawerLayout.addDrawerListener(mDrawerToggle);
		
		if (LucidPlayerConfig.useCustomTypeFace()) {
			initActionBarTypeFace();
		}
		
		// The saved value is a drawer view index, not a page. An unknown index converts to -1,
		// which falls back to the default page.
		int startView = -1;
		
		if (savedInstanceState != null) {
			int savedView = savedInstanceState.getInt("savedView");
			startView = getPageFromViewIndex(savedView);
		}
		
		// A configured default of -1 keeps PAGE_FEATURES. Any other value is converted the same
		// way, for example view 2 becomes PAGE_ENTITIES.
		int defaultView = LucidPlayerConfig.DEFAULT_VIEW_INDEX;
		
		if (defaultView != -1) {			
			mDefaultPage = getPageFromViewIndex(defaultView);
		}
		
		// Example: a saved view of 1 (features selected) opens on page 0, selections. With no
		// saved state the default page is used.
		mViewPager.setCurrentItem(startView != -1 ? startView : mDefaultPage); 

		// Each startup extra is removed once read, so this intent instance triggers it only once.
		if (getIntent().getBooleanExtra("_on_start", false)) {			
			getIntent().removeExtra("_on_start");			
			if (LucidPlayerConfig.showWarningMessage()) {
				doShowWarningMessage();
			}
		}
		
		// With a key id, that key is initialised, otherwise the no-argument initKey is used.
		// restart is false, so no RestartKeyTask starts here. onResume checks isInit afterwards
		// and acts on mNeedsRestart.
		if (getIntent().getBooleanExtra("_init_on_start", false)) {			
			getIntent().removeExtra("_init_on_start");			
			int keyId = getIntent().getIntExtra("_key_id", -1);			
			if (keyId != -1) {
				Key key = LucidPlayer.getInstance().getKeyById(keyId);
				initKey(key, false);
			} else {
				initKey(false);
			}
		}
		
		// The full welcome dialog is preferred. The snackbar notification is shown directly only
		// when the dialog is not wanted, because otherwise the dialog's OK button shows it.
		if (getIntent().getBooleanExtra("_welcome_on_start", false)) {
			getIntent().removeExtra("_welcome_on_start");
			if (LucidPlayer.getInstance().showWelcomeMessage()) {
				doShowWelcomeMessage();
			} else {
				if (LucidPlayerConfig.showWelcomeNotification()) {
					doShowWelcomeNotification();
				}
			}
		}

		// The restart is only flagged here. onResume runs it once the key is known to be
		// initialised.
		if (getIntent().getBooleanExtra("_result_needs_restart", false)) {
			getIntent().removeExtra("_result_needs_restart");
			mNeedsRestart = true;
		}
		
		// Start with no cached find-best list, so the first request computes one.
		resetBest();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The six event keys handled in onEvent are registered only while the activity is resumed.
		// onPause removes them all, so events are not handled while the screen is in the
		// background.
		AppEventManager.instance().registerListener("init_key", this);
		AppEventManager.instance().registerListener("restart_key", this);
		AppEventManager.instance().registerListener("state_selected", this);
		AppEventManager.instance().registerListener("feature_selected", this);
		AppEventManager.instance().registerListener("entities_discarded", this);
		AppEventManager.instance().registerListener("entities_restored", this);				
		// An uninitialised key gets the dialog whose only button initialises and restarts. Only an
		// initialised key runs a pending restart directly.
		if (!getPlayerKey().isInit()) {
			doInitAndRestartKey();					
		} else {
			if (mNeedsRestart) {
				restartKey();
			}
		}
		// Counts may have changed while another activity was in front, so the drawer is rebuilt on
		// every resume.
		mDrawerAdapter.notifyDataSetChanged();	
		if (Analytics.enabled()) {
			LucidPlayer.getInstance().getAnalytics().sendScreenView(Analytics.screenMain());
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		AppEventManager.instance().unregisterListener(this);
	}
	
	//
	// option menu stuff

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		// findItem can return null when the inflated menu lacks the item, hence the checks here
		// and in onPrepareOptionsMenu.
		MenuItem item = menu.findItem(R.id.action_find_best);
		if (item != null) {
			item.setVisible(LucidPlayer.getInstance().isBestEnabled());
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// While the drawer is open, find best, restart and search are hidden. The drawer toggle
		// callbacks invalidate the menu so this runs again on open and close.
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
		MenuItem item = menu.findItem(R.id.action_find_best);
		if (item != null) {
			item.setVisible(LucidPlayer.getInstance().isBestEnabled() && !drawerOpen);
		}
		item = menu.findItem(R.id.action_restart);
		if (item != null) {
			item.setVisible(!drawerOpen);
		}
		item = menu.findItem(R.id.action_search);
		if (item != null) {
			item.setVisible(!drawerOpen);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu action first dismisses a showing snackbar.
		if (SnackbarHelper.isShown()) {
			SnackbarHelper.dismiss();
		}
		// The toggle is asked first so the home/drawer icon opens or closes the drawer instead of
		// reaching the branches below.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		int itemId = item.getItemId();
		boolean handled = true;
		L.d(LOG_TAG, "onOptionsItemSelected, itemId: " + itemId);
		if (itemId == R.id.action_restart) {
			doRestart();
		} else if (itemId == R.id.action_find_best) {
			doFindBest();
		} else if (itemId == R.id.action_custom_search) {
			doCustomSearch();
		} else if (itemId == R.id.action_settings) {
			// Request code 100 is matched in onActivityResult, where a needs-restart result sets
			// mNeedsRestart for the next onResume.
			startActivityForResult(new Intent(this, SettingsActivity.class), 100);
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	//
	// more activity methods
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncing after state restore makes the drawer indicator match whether the drawer is open.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Kept in mTitle so onDrawerClosed can put it back after the drawer showed its own title.
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);		
	}	

	@Override
	public void onBackPressed() {
		// Back runs in this order: close the drawer, let the current page's fragment consume it,
		// return to the default page, and finally exit through doBackPressed.
		if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			int curPos = mViewPager.getCurrentItem();
			Fragment fragment = null;
			switch (curPos) {
			case PAGE_FEATURES:
				// The reference is filled by NavigationAdapter.instantiateItem, and get() yields
				// null once the fragment is collected. A null fragment fails the instanceof test
				// below.
				fragment = mFeaturesFragmentRef.get();
				break;
			case PAGE_SELECTIONS:
				fragment = mSelectionsFragmentRef.get();
				break;
			case PAGE_ENTITIES:
				fragment = mEntitiesFragmentRef.get();
				break;				
			default:
				break;
			}
			if (fragment instanceof BackButtonPressedListener
					&& ((BackButtonPressedListener) fragment).onBackButtonPressed()) {
				return;
			}
			// Example: on the entities page with a fragment that does not consume back, the pager
			// moves to the default page. A second back there reaches doBackPressed.
			if (curPos != mDefaultPage) {
				mViewPager.setCurrentItem(mDefaultPage, true);
			} else {
				doBackPressed();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 10 with a feature-selected result clears the find-best cache. Request 20 is the
		// history screen from doHistory, and a restored session clears the cache too.
		if (requestCode == 10) {
			if (resultCode == RESULT_OK) {
				if (data.getBooleanExtra("_feature_selected", false)) {
					resetBest();
				}
			}
		} else if (requestCode == 20) {
			if (resultCode == RESULT_OK) {
				if (data.getBooleanExtra("_restored_session", false)) {
					onRestoreSession();
				}
			}
		} else if (requestCode == 100) {
			if (resultCode == RESULT_OK) {	
				// The settings result only sets the flag. The restart itself runs in onResume,
				// which follows the return from settings.
				if (data.getBooleanExtra("_result_needs_restart", false)) {
					L.d(LOG_TAG, "onActivityResult, settings needsRestart...");
					mNeedsRestart = true;
				}
			}					
		}
	}	
	
	//
	// dialog methods
	
	@Override
	public void onDialogResult(int type, int result, Object data) {
		L.d(LOG_TAG, "onDialogResult, type: " + type + ", result: " + result);
		// Type 1 is the exit confirmation and type 2 the restart confirmation, each acting only on
		// result 1. Exit calls super.onBackPressed directly so this class's override does not ask
		// again.
		if (type == 1 && result == 1) {
			super.onBackPressed();
		}
		if (type == 2 && result == 1) {
			restartKey();
		}
		// The welcome notification waits until the warning is accepted with the positive button.
		if (type == DIALOG_WARNING && result == DialogInterface.BUTTON_POSITIVE) {
			if (LucidPlayerConfig.showWelcomeNotification()) {
				doShowWelcomeNotification();
			}
		}		
	}

	//
	// view with this id was clicked

	@Override
	public void onItemClicked(byte itemType, int itemId) {
		// itemType 1 is a feature and 2 a state. Any other type is only logged.
		if (itemType == 1) {
			// When featurePager is on, nothing opens and only a warning is logged.
			if (LucidPlayerConfig.featurePager()) {
				L.w(LOG_TAG, "featurePager not yet implemented");
			} else {
				Intent intent = new Intent(this, FeatureActivity.class);							
				intent.putExtra("_item_id", itemId);
				// The feature screen can borrow the current page's title, for example a name set
				// through setPageTitle.
				if (LucidPlayerConfig.featureTitleFromGroup()) {
					intent.putExtra("_title", getPageTitle(getPageIndex()));
				}
				startActivity(intent);
			}
		} else if (itemType == 2) {
			if (LucidPlayerConfig.statePager()) {
				// start pager activity
				Intent intent = new Intent(this, StatePagerActivity.class);							
				intent.putExtra("_item_id", itemId);
				startActivity(intent);
			} else {
				// start single-state activity
				Intent intent = new Intent(this, StateActivity.class);							
				intent.putExtra("_item_id", itemId);
				startActivity(intent);
			}
		} else {
			L.w(LOG_TAG, "itemClicked, unexpected itemType: " + itemType);
		}
	}

	@Override
	@SuppressLint("DefaultLocale")
	public void onEvent(String key, AppEvent event) {
		String message;
		boolean resetBest = false;
		// Each branch handles one registered key. Messages are posted through runOnUiThread-based
		// helpers, and every event ends with a drawer refresh so counts follow the key.
		if ("init_key".equals(key)) {
			onInitKey();
		} else if ("restart_key".equals(key)) {
			onRestartKey();
			// The message reports how many entities remain after the restart.
			int count = getPlayerKey().getEntitiesRemainingCount();
			message = ResourceUtils.getString("status_key_restarted_remaining", count);
			showToastMessage(message);
		} else if ("state_selected".equals(key)) {
			resetBest = true;
		} else if ("feature_selected".equals(key)) {
			resetBest = true;
		} else if ("entities_discarded".equals(key)) {
			// For discard and restore events the value must be an Integer count. Example: 1
			// discarded with 12 remaining uses the singular key formatted with (1, 12), while 3
			// uses the plural key with (3, 12).
			int count = (Integer)event.getValue();
			int remaining = getPlayerKey().getEntitiesRemainingCount();
			String resourceKey = count == 1 ? "status_entity_discarded" : "status_entities_discarded";
			message = ResourceUtils.getString(resourceKey, count, remaining);
			showToastMessage(message);
		} else if ("entities_restored".equals(key)) {
			int count = (Integer)event.getValue();
			int remaining = getPlayerKey().getEntitiesRemainingCount();
			String resourceKey = count == 1 ? "status_entity_restored" : "status_entities_restored";
			message = ResourceUtils.getString(resourceKey, count, remaining);
			showToastMessage(message);
		}
		// Any state or feature selection can change the ranking, so the cached list is dropped and
		// the next find best recomputes it.
		if (resetBest) {
			resetBest();
		}
		updateNavDrawer();
	}
	
	// call this after an app-event is encountered
	
	private void updateNavDrawer() {
		// Posted to the UI thread because the adapter refresh touches the ListView.
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				mDrawerAdapter.notifyDataSetChanged();
			}
		});
	}

	private void showToastMessage(final String message) {
		// Plain messages use the long snackbar duration (1 maps to LENGTH_LONG).
		showToastMessage(message, 1);
	}

	// positive duration shows long, negative shows indefinitely, zero shows short
	private void showToastMessage(final String message, final int duration) {
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {	
				// The sign of duration picks the Snackbar constant. For example, -1 from
				// doShowWelcomeNotification maps to LENGTH_INDEFINITE.
				int _duration = Snackbar.LENGTH_SHORT;				
				if (duration > 0) {
					_duration = Snackbar.LENGTH_LONG;
				} else if (duration < 0) {
					_duration = Snackbar.LENGTH_INDEFINITE;
				}	
				Snackbar snackbar = Snackbar.make(mSnackbarLayout, message, _duration);
				SnackbarHelper.show(snackbar);
			}
		});
	}
	
	//
	// LucidActivity methods
	
	public void doAbout() {
		L.d(LOG_TAG, "doAbout...");
		// The selected key's about path wins, and an empty one falls back to the
		// R.string.about_path resource. doHowto and doTerms follow the same pattern with their own
		// paths and titles.
		if (LucidPlayer.getInstance().isAboutEnabled()) {
			String contentPath = LucidPlayer.getInstance().getSelectedKey().getAboutPath();
			if (StringUtils.isEmpty(contentPath)) {
				contentPath = getResources().getString(R.string.about_path);
			}
			String title = getResources().getString(R.string.about);
			Intent intent = new Intent(this, IntroContentActivity.class);
			intent.putExtra("_title", title);
			intent.putExtra("_content_path", contentPath);
			startActivity(intent);	
			if (Analytics.enabled()) {
				LucidPlayer.getInstance().getAnalytics().sendEvent(Analytics.categoryMain(), Analytics.actionAbout(), "");
			}
		}
	}

	public void doDifferences() {
		L.d(LOG_TAG, "doDifferences...");
		if (LucidPlayer.getInstance().isDifferencesEnabled()) {
			Intent intent = new Intent(this, DifferencesListActivity.class);
			// The differences list is asked to show its help when it starts.
			intent.putExtra("_title", getString(R.string.differences));
			intent.putExtra("_help_on_start", true);
			startActivity(intent);		
			if (Analytics.enabled()) {
				LucidPlayer.getInstance().getAnalytics().sendEvent(Analytics.categoryMain(), Analytics.actionDifferences(), "");
			}
		}
	}

	public void doFindBest() {
		L.d(LOG_TAG, "doFindBest...");
		// Does nothing while a FindBestTask is running, so repeated taps cannot start a second
		// task.
		if (LucidPlayer.getInstance().isBestEnabled() && !mInFindBest) {
			// The explanation dialog appears only when config enables it and the user has not
			// ticked its checkbox. Only its OK button saves the checkbox and continues to
			// findBest, so dismissing the dialog cancels the request.
			if (LucidPlayerConfig.showFindBestMessage() && !Prefs.instance().getHideFindBestMessage()) {				
				String title = ResourceUtils.getString("title_find_best");
				String message = ResourceUtils.getString("confirm_find_best_message");
				final View view = View.inflate(this, R.layout.dialog_prompt_user, null);
				TextView textView = (TextView)view.findViewById(R.id.text_view);
				textView.setText(message);				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(title);
				builder.setView(view);
				builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						CheckBox checkBox = (CheckBox)view.findViewById(R.id.check_box);
						if (checkBox != null) {
							Prefs.instance().setHideFindBestMessage(checkBox.isChecked());
						}
						findBest();
					}
				});				
				AlertDialog dialog = builder.create();
				// Typefaces are applied in onShow because the title, checkbox and button views
				// exist only once the dialog is shown. The title is looked up by the framework id
				// name alertTitle.
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {					
					@Override
					public void onShow(DialogInterface dialog) {
						AlertDialog alertDialog = (AlertDialog)dialog;
						int titleId = getResources().getIdentifier("alertTitle", "id", "android");
						applyTypeFace((TextView)alertDialog.findViewById(titleId));
						applyTypeFace((CheckBox)alertDialog.findViewById(R.id.check_box));
						applyTypeFace(alertDialog.getButton(DialogInterface.BUTTON_POSITIVE));					
					}
				});
				dialog.show();								
			} else {
				findBest();
			}				
		}
	}

	public void doHistory() {
		L.d(LOG_TAG, "doHistory...");
		if (LucidPlayer.getInstance().isHistoryEnabled()) {
			String title = getString(R.string.history);			
			Intent intent = new Intent(this, HistoryActivity.class);
			intent.putExtra("_title", title);
			// Request code 20 lets onActivityResult reset the find-best cache when a session was
			// restored from history.
			startActivityForResult(intent, 20);
			if (Analytics.enabled()) {
				LucidPlayer.getInstance().getAnalytics().sendEvent(Analytics.categoryMain(), Analytics.actionHistory(), "");
			}
		}
	}

	public void doHome() {
		L.d(LOG_TAG, "doHome...");
		// Goes straight to the exit path, skipping the page-return step that onBackPressed tries
		// first.
		doBackPressed();
	}
	
	public void doHowto() {
		L.d(LOG_TAG, "doHowto...");
		if (LucidPlayer.getInstance().isHowtoEnabled()) {				
			String contentPath = LucidPlayer.getInstance().getSelectedKey().getHowToPath();
			if (StringUtils.isEmpty(contentPath)) {
				contentPath = getResources().getString(R.string.howto_path);
			}
			String title = getResources().getString(R.string.howto);			
			Intent intent = new Intent(this, IntroContentActivity.class);
			intent.putExtra("_title", title);
			intent.putExtra("_content_path", contentPath);
			startActivity(intent);
			if (Analytics.enabled()) {
				LucidPlayer.getInstance().getAnalytics().sendEvent(Analytics.categoryMain(), Analytics.actionHowto(), "");
			}
		}
	}

	public void doRestart() {
		L.d(LOG_TAG, "doRestart...");
		// A restart is ignored while find best runs. When confirmation is configured, the type 2
		// dialog answers in onDialogResult, which calls restartKey on result 1.
		if (!mInFindBest) {
			if (LucidPlayerConfig.confirmKeyRestart()) {
				Bundle args = new Bundle();
				args.putString("title", ResourceUtils.getString("title_restart_key"));
				args.putString("message", ResourceUtils.getString("confirm_restart_key_message"));
				args.putString("posButton", ResourceUtils.getString("button_yes"));
				args.putString("negButton", ResourceUtils.getString("button_no"));
				args.putInt("type", 2);
				ConfirmDialog fragment = new ConfirmDialog();
				fragment.setArguments(args);
				fragment.show(getSupportFragmentManager(), "confirm_dialog");
			} else {
				restartKey();
			}
		}
	}
	
	public void doReports() {
		L.d(LOG_TAG, "doReports...");
		if (LucidPlayer.getInstance().isReportingEnabled()) {				
			// Reports are opened with an implicit intent built from the configured action name, so
			// some installed activity must handle that action.
			String actionName = LucidPlayerConfig.reportListActionName();			
			Intent intent = new Intent();
			intent.setAction(actionName);
			startActivity(intent);
		}
	}

	public void doTerms() {
		L.d(LOG_TAG, "doTerms...");
		if (LucidPlayer.getInstance().isTermsEnabled()) {				
			String contentPath = LucidPlayer.getInstance().getSelectedKey().getTermsPath();
			if (StringUtils.isEmpty(contentPath)) {
				contentPath = getResources().getString(R.string.terms_path);
			}
			String title = getResources().getString(R.string.terms);			
			Intent intent = new Intent(this, IntroContentActivity.class);
			intent.putExtra("_title", title);
			intent.putExtra("_content_path", contentPath);
			startActivity(intent);		
			if (Analytics.enabled()) {
				LucidPlayer.getInstance().getAnalytics().sendEvent(Analytics.categoryMain(), Analytics.actionTerms(), "");
			}
		}
	}

	public void doTutorial() {
		if (LucidPlayer.getInstance().isTutorialEnabled()) {				
			// Same override pattern as doAbout, but the file name is sent to an activity found by
			// the configured tutorial action.
			String filename = LucidPlayer.getInstance().getSelectedKey().getTutorialPath();			
			if (StringUtils.isEmpty(filename)) {
				filename = getString(R.string.tutorial_filename);
			}
			Intent intent = new Intent();
			intent.setAction(LucidPlayerConfig.tutorialActionName());			
			intent.putExtra("_filename", filename);
			startActivity(intent);		
			if (Analytics.enabled()) {
				LucidPlayer.getInstance().getAnalytics().sendEvent(Analytics.categoryMain(), Analytics.actionTutorial(), "");
			}
		}
	}

	//
	// private methods
	
	// used for back button pressed
	private void doBackPressed() {
		// Type 1 dialog results reach onDialogResult, which finishes through super.onBackPressed.
		// Without confirmation, the activity's default back handling runs at once.
		if (LucidPlayerConfig.confirmKeyExit()) {
			Bundle args = new Bundle();
			args.putString("title", ResourceUtils.getString("title_exit_key"));
			args.putString("message", ResourceUtils.getString("confirm_exit_key_message"));
			args.putString("posButton", ResourceUtils.getString("button_yes"));
			args.putString("negButton", ResourceUtils.getString("button_no"));
			args.putInt("type", 1);
			ConfirmDialog fragment = new ConfirmDialog();
			fragment.setArguments(args);
			fragment.show(getSupportFragmentManager(), "confirm_dialog");
		} else {
			super.onBackPressed();
		}
	}	
	
	private void doCustomSearch() {
		L.d(LOG_TAG, "doCustomSearch...");
		if (LucidPlayerConfig.useCustomSearch()) {					
			ArrayList<Integer> filterIds = new ArrayList<Integer>();
			int discarded = LucidPlayer.getInstance().getPlayerKey().getEntitiesDiscardedCount();
			// With nothing discarded the extra is omitted, so the search gets no filter. Example:
			// remaining ids {9, 3, 7} are sent as [3, 7, 9].
			if (discarded > 0) {
				// if we have some discarded, we need to pass the set of possible wanted entity Ids
				filterIds.addAll(LucidPlayer.getInstance().getPlayerKey().getEntitiesRemainingIdSet());
				Collections.sort(filterIds);
			}
			String actionName = LucidPlayerConfig.customSearchAction();			
			Intent intent = new Intent();
			intent.setAction(actionName);
			if (CollectionUtils.isNotEmpty(filterIds)) {
				intent.putIntegerArrayListExtra("_item_ids", filterIds);
			}
			startActivity(intent);
		}
	}
	
	// shows a dialog whose restart button initializes and restarts the key
	private void doInitAndRestartKey() {
		L.d(LOG_TAG, "doInitAndRestartKey...");
		// Rechecked here so the dialog is not shown for a key that is already initialised. The
		// only button calls initKey(true), which also starts a restart.
		if (!getPlayerKey().isInit()) {
			final View view = View.inflate(this, R.layout.dialog_alert, null);
			TextView textView = (TextView)view.findViewById(R.id.text_view);
			textView.setText(R.string.warning_restart_required_message);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.warning_restart_required);
			builder.setView(view);
			builder.setPositiveButton(R.string.button_restart, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					initKey(true);
				}
			});				
			AlertDialog dialog = builder.create();
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {					
				@Override
				public void onShow(DialogInterface dialog) {
					AlertDialog alertDialog = (AlertDialog)dialog;
					int titleId = getResources().getIdentifier("alertTitle", "id", "android");
					applyTypeFace((TextView)alertDialog.findViewById(titleId));
					applyTypeFace(alertDialog.getButton(DialogInterface.BUTTON_POSITIVE));					
				}
			});
			dialog.show();								
		}
	}
	
	public void doShowWelcomeMessage() {
		L.d(LOG_TAG, "doShowWelcomeMessage...");
		// Checked again so a direct call respects the player setting.
		if (LucidPlayer.getInstance().showWelcomeMessage()) {
			String title = ResourceUtils.getString("title_welcome");
			String message = ResourceUtils.getString("confirm_welcome_message");
			final View view = View.inflate(this, R.layout.dialog_prompt_user, null);
			TextView textView = (TextView)view.findViewById(R.id.text_view);
			textView.setText(message);				
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setView(view);
			// The tutorial button exists only when the tutorial is enabled. The OK button saves
			// the "hide" checkbox and then may show the welcome notification.
			if (LucidPlayer.getInstance().isTutorialEnabled()) {
				builder.setPositiveButton(getString(R.string.tutorial), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {						
						doTutorial();
					}
				});				
			}
			builder.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					CheckBox checkBox = (CheckBox)view.findViewById(R.id.check_box);
					if (checkBox != null) {
						Prefs.instance().setHideWelcomeMessage(checkBox.isChecked());
					}					
					if (LucidPlayerConfig.showWelcomeNotification()) {
						doShowWelcomeNotification();
					}
				}
			});				
			AlertDialog dialog = builder.create();
			dialog.show();								
		}
	}
	
	private void doShowWelcomeNotification() {
		L.d(LOG_TAG, "doShowWelcomeNotification...");
		if (LucidPlayerConfig.showWelcomeNotification()) {
			String message = ResourceUtils.getString("welcome_notification");
			// -1 keeps the notification up until dismissed.
			showToastMessage(message, -1);
		}
	}
	
	private void doShowWarningMessage() {
		L.d(LOG_TAG, "doShowWarningMessage...");
		if (LucidPlayerConfig.showWarningMessage()) {
			// The dialog type comes back in onDialogResult, where a positive answer shows the
			// welcome notification.
			WarningDialog dialog = WarningDialog.newInstance(DIALOG_WARNING);
			dialog.show(getSupportFragmentManager(), "warningDialog");
		}
	}
	
	private void findBest() {
		L.d(LOG_TAG, "findBest...");
		// The first call runs FindBestTask. Its listener clears the running flag, stores the
		// results with position -1, and shows the first entry. Later calls only step through the
		// cached list.
		if (mBestList == null) {
			FindBestTask task = new FindBestTask(this);
			task.setListener(new FindBestTask.Listener() {				
				@Override
				public void onBestResult(List<Integer> results) {
					mInFindBest = false;
					mBestList = results;
					mBestPos = -1;
					nextBest();
				}
			});
			// Set before execute so doFindBest and doRestart are blocked from the moment the task
			// starts.
			mInFindBest = true;
			task.execute();
		} else {			
			nextBest();
		}
	}
	
	private void nextBest() {
		L.d(LOG_TAG, "nextBest...");
		// Best features are shown in the available-features list, so the pager switches there
		// first.
		mViewPager.setCurrentItem(PAGE_FEATURES);
		// The position wraps around. Example: for [12, 40, 7] successive calls show 12, 40, 7,
		// then 12 again. An empty list gives position 0, which fails the size test and leaves
		// featureId at -1.
		if (++mBestPos >= mBestList.size()) {
			mBestPos = 0;
		}
		L.d(LOG_TAG, "nextBest, mBestPos: " + mBestPos);
		int featureId = -1;
		if (mBestPos < mBestList.size()) {
			featureId = mBestList.get(mBestPos);
		}
		L.d(LOG_TAG, "nextBest, featureId: " + featureId);
		// A feature id of zero or less counts as no result and shows the no-features dialog
		// instead.
		if (featureId > 0) {
			mFeaturesFragmentRef.get().expandAndScrollToFeature(featureId);
			onNextBest(featureId);
		} else {
			String title = ResourceUtils.getString("find_best");
			String message = ResourceUtils.getString("find_best_error_no_features");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setNegativeButton(R.string.button_ok, null);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	private void onNextBest(int featureId) {
		L.d(LOG_TAG, "onNextBest, featureId: " + featureId);
		if (featureId > 0) {
			// The message combines the lowercased "feature" string with the name from
			// getBestFeatureName.
			String type = ResourceUtils.getString("feature").toLowerCase();
			String name = getBestFeatureName(featureId);
			showToastMessage(ResourceUtils.getString("find_best_result", type, name));
		}
	}
	
	private void initKey(boolean restart) {
		L.d(LOG_TAG, "initKey, restart: " + restart);
		// The finally block starts the requested restart even if initialisation throws, and the
		// exception still propagates afterwards.
		try {
			LucidPlayer.getInstance().initKey();			
		} finally {
			if (restart) {
				restartKey();
			}
		}
	}

	private void initKey(Key key, boolean restart) {
		L.d(LOG_TAG, "initKey, key: " + key + ", restart: " + restart);
		try {
			LucidPlayer.getInstance().initKey(key);			
		} finally {
			if (restart) {
				restartKey();
			}
		}
	}

	private void resetBest() {
		L.d(LOG_TAG, "resetBest...");
		// The old list is emptied and dropped. Position -1 and a cleared running flag make the
		// next find best start over with a new task.
		if (mBestList != null) {
			mBestList.clear();
		}
		mBestList = null;
		mBestPos = -1;
		mInFindBest = false;
	}

	private void restartKey() {
		L.d(LOG_TAG, "restartKey...");
		// The restart runs as an async task.
		new RestartKeyTask(this).execute();
	}

	// event-handling 
	
	private void onInitKey() {
		L.d(LOG_TAG, "onInitKey...");
		resetBest();
	}
	
	private void onRestartKey() {
		L.d(LOG_TAG, "onRestartKey...");
		try {
			// The collapsed lists, default page and cleared find-best cache put the screen back in
			// its starting state. The finally block clears mNeedsRestart even if a step throws, so
			// onResume does not restart again.
			mFeaturesFragmentRef.get().collapseAll();
			mSelectionsFragmentRef.get().collapseAll();
			setPageIndex(mDefaultPage);  // use default page here			
			resetBest();
		} finally {
			mNeedsRestart = false;
		}
	}
	
	private void onRestoreSession() {
		L.d(LOG_TAG, "onRestoreSession...");
		resetBest();
	}
	
	//
	// local getters and setters
	
	private Key getSelectedKey() {
		return LucidPlayer.getInstance().getSelectedKey();	
	}
	
	public int getPageIndex() {
		return mViewPager.getCurrentItem();
	}
	
	public void setPageIndex(final int position) {
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				mViewPager.setCurrentItem(position);
			}
		});
	}
	
	public String getPageTitle(int position) {
		// A title stored through setPageTitle wins. Otherwise each page has a resource string, and
		// an unknown position yields an empty string.
		String title = mPageTitles.get(position);
		L.i(LOG_TAG, "title: " + title);
		if (StringUtils.isNotEmpty(title)) {
			return title;
		} else {
			switch (position) {
			case PAGE_FEATURES:
				return ResourceUtils.getString("features");
			case PAGE_SELECTIONS:
				return ResourceUtils.getString("selections");
			case PAGE_ENTITIES:
				return ResourceUtils.getString("entities");
			default:
				L.w(LOG_TAG, "invalid page index? " + position);
				return "";
			}
		}
	}

	public void setPageTitle(final int position, final String title) {
		// The title is stored on the UI thread, and the action bar changes only when the page is
		// current. Other pages pick up their stored title through NavigationListener when
		// selected.
		runOnUiThread(new Runnable() {
			public void run() {			
				mPageTitles.put(position, title);			
				if (position == getPageIndex()) {
					setTitle(getPageTitle(position));
				}
			}
		});
	}
	
	private String getViewName(int position) {
		switch (position) {
		case VIEW_FEATURES_AVAILABLE: 
			return ResourceUtils.getString("features_available");
		case VIEW_FEATURES_SELECTED: 
			return ResourceUtils.getString("features_selected");
		case VIEW_ENTITIES_REMAINING:
			return ResourceUtils.getString("entities_remaining");
		default:
			return "";
		}
	}
	
	private String getViewCount(int position) {
		int count = 0;
		switch (position) {
		case VIEW_FEATURES_AVAILABLE: 
			count = getPlayerKey().getFeaturesAvailableCount();			
			break;	
		case VIEW_FEATURES_SELECTED: 
			count = getPlayerKey().getFeaturesSelectedCount();			
			break;
		case VIEW_ENTITIES_REMAINING:
			count = getPlayerKey().getEntitiesRemainingCount();
			break;
		}
		// Example: 42 gives "42" and 12000 gives "9999+". A negative count gives an empty string.
		return count > 10000 ? "9999+" : count >= 0 ? String.valueOf(count) : ""; 
	}
	
	// convert from drawer view index to pager page index
	
	private int getPageFromViewIndex(int viewIndex) {
		switch (viewIndex) {							
		case VIEW_FEATURES_AVAILABLE:
			return PAGE_FEATURES;
		case VIEW_FEATURES_SELECTED:
			return PAGE_SELECTIONS;
		case VIEW_ENTITIES_REMAINING:
			return PAGE_ENTITIES;
		default:
			return -1;
		}
	}
	
	private String getBestFeatureName(int featureId) {		
		try {
			// A feature's own list name is used as is. Otherwise parent groups are walked upwards
			// and their names prepended until a group with a list name (prepended, then stop) or
			// the top (group id -1). Example: "Leaf" in "Shape" under a group listed as "Parts"
			// gives "Parts > Shape > Leaf".
			Feature feature = getHelper().getFeatureDao().getFeature(featureId);
			if (feature.hasListName()) {
				return feature.getListName();
			} else if (feature.getGroupId() != -1){
				StringBuilder buf = new StringBuilder();
				buf.append(feature.getName());
				while (feature.getGroupId() != -1) {
					feature = getHelper().getFeatureDao().getFeature(feature.getGroupId());
					if (feature.hasListName()) {
						buf.insert(0, feature.getListName().concat(" > "));
						break;
					} else {
						buf.insert(0, feature.getName().concat(" > "));
					}
				}
				return buf.toString();
			} else {
				return feature.getName();
			}
		} catch (SQLException e) {
			L.e(LOG_TAG, "exception: " + e.getMessage(), e);
		}
		// Reached only after a SQLException, giving a fallback such as "feature:15".
		return "feature:" +  featureId;
	}
		
	//
	// private classes
	
	private class DrawerListListener implements AdapterView.OnItemClickListener {		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {			
			try {
				DrawerItem item = mDrawerAdapter.getItem(pos);
				// A page entry switches the page and an action entry runs its action. Any other
				// type, such as the divider, does nothing, and the drawer is still closed in finally.
				if (item.getViewType() == DrawerItem.TYPE_VIEW) {
					int viewIndex = ((ViewDrawerItem)item).getViewIndex();
					int pageIndex = getPageFromViewIndex(viewIndex);
					L.d(LOG_TAG, "drawer.onItemClick, pageIndex: " + pageIndex);					
					int curPos = mViewPager.getCurrentItem();
					// Selecting the page already shown does nothing.
					if (curPos != pageIndex) {
						mViewPager.setCurrentItem(pageIndex);
					}					
				} else if (item.getViewType() == DrawerItem.TYPE_ACTION) {
					String actionName = ((ActionDrawerItem)item).getName();
					L.d(LOG_TAG, "drawer.onItemClick, actionName: " + actionName);					
					if ("restart".equalsIgnoreCase(actionName)) {
						doRestart();
					} else if ("find_best".equalsIgnoreCase(actionName)) {
						doFindBest();
					} else if ("home".equalsIgnoreCase(actionName)) {
						doHome();
					} else if ("about".equalsIgnoreCase(actionName)) {
						doAbout();
					} else if ("differences".equalsIgnoreCase(actionName)) {
						doDifferences();
					} else if ("glossary".equalsIgnoreCase(actionName)) {
						// Glossary has no do-method here and runs through GlossaryAction instead.
						new GlossaryAction(MainActivity.this).execute();
					} else if ("history".equalsIgnoreCase(actionName)) {
						doHistory();
					} else if ("howto".equalsIgnoreCase(actionName)) {
						doHowto();
					} else if ("reports".equalsIgnoreCase(actionName)) {
						doReports();
					} else if ("terms".equalsIgnoreCase(actionName)) {
						doTerms();
					} else if ("tutorial".equalsIgnoreCase(actionName)) {
						doTutorial();
					}
				}
			} finally {
				mDrawerLayout.closeDrawer(mDrawerList);
			}
		}				
	}
	
	/**
	 * Ignores the name and count passed to the constructor. Both are recomputed from the current
	 * key on every read, which keeps drawer counts current after notifyDataSetChanged.
	 */
	private class MainViewDrawerItem extends ViewDrawerItem {
		public MainViewDrawerItem(int viewIndex, String name, String count) {
			super(viewIndex, name, count);			
		}
		@Override
		public String getName() {
			return getViewName(getViewIndex());
		}
		@Override
		public String getCount() {
			return getViewCount(getViewIndex());
		}		
	}
	
	private class NavigationListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {
			// no-op
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// no-op
		}

		@Override
		public void onPageSelected(int position) {	
			// Changing page dismisses any snackbar and makes the action bar title follow the page.
			if (SnackbarHelper.isShown()) {
				SnackbarHelper.dismiss();
			}
			setTitle(getPageTitle(position));
		}		
	}

	private class NavigationAdapter extends FragmentPagerAdapter {

		public NavigationAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {			
			Fragment fragment = null;
			switch (position) {
			case PAGE_SELECTIONS:
				fragment = new FeaturesChosenFragment();				
				break;
			case PAGE_FEATURES:
				fragment = new FeaturesAvailableFragment();				
				break;
			case PAGE_ENTITIES:
				fragment = new EntitiesRemainingFragment();				
				break;			
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// References are taken here rather than in getItem because super may hand back a
			// fragment the FragmentManager restored without calling getItem. The casts rely on the
			// page-to-class mapping in getItem.
			Object item = super.instantiateItem(container, position);
			switch (position) {
			case PAGE_SELECTIONS: 
				mSelectionsFragmentRef = new WeakReference<FeaturesChosenFragment>((FeaturesChosenFragment)item);
				break;
			case PAGE_FEATURES: 
				mFeaturesFragmentRef = new WeakReference<FeaturesAvailableFragment>((FeaturesAvailableFragment)item);
				break;
			case PAGE_ENTITIES:
				mEntitiesFragmentRef = new WeakReference<EntitiesRemainingFragment>((EntitiesRemainingFragment)item);
				break;
			}
			return item;
		}		

		@Override
		public int getCount() {			
			return PAGE_COUNT;
		}	
	}
	
}
