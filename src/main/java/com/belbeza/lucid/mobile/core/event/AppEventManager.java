/*
 * Routes named events to their listeners through a map from event name to a list of listeners. The
 * map lives in one shared instance per application, and every method that touches it locks that
 * instance. registerListener and unregisterListener edit the lists. fireEvent takes a snapshot of
 * one name's list under the lock, then calls each listener in registration order without holding
 * the lock. A listener can therefore register, unregister or fire further events from inside
 * onEvent.
 */
package com.belbeza.lucid.mobile.core.event;

import com.belbeza.lucid.mobile.LucidPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers named events (such as "state_selected" or "restart_key") to the listeners registered
 * for that name, on the thread that fires them.
 */
public class AppEventManager {

    public interface AppEventListener {
        void onEvent(String key, AppEvent event);
    }

    /**
     * Lazily built and replaced whenever LucidPlayer.getInstance() returns a different object, so
     * it always matches the current application instance.
     */
    private static AppEventManager sInstance;

    private final LucidPlayer mOwner;

    /**
     * Keyed by event name. Lists stay in the map even after every listener is removed, which
     * fireEvent treats the same as an unknown name.
     */
    private final Map<String, List<AppEventListener>> mListeners = new HashMap<>();

    private AppEventManager(LucidPlayer owner) {
        this.mOwner = owner;
    }

    /**
     * Listeners belong to one application instance: a new one (a new process; under Robolectric,
     * each test) starts with none, so screens of an earlier one are never called.
     */
    public static synchronized AppEventManager instance() {
        LucidPlayer player = LucidPlayer.getInstance();
        // The check uses object identity, not equals, so only the very same LucidPlayer reuses the
        // existing listeners.
        if (sInstance == null || sInstance.mOwner != player) {
            sInstance = new AppEventManager(player);
        }
        return sInstance;
    }

    /**
     * A listener registered twice for one name is called once.
     */
    public synchronized void registerListener(String key, AppEventListener listener) {
        List<AppEventListener> listeners = mListeners.get(key);
        if (listeners == null) {
            listeners = new ArrayList<>();
            mListeners.put(key, listeners);
        }
        // Duplicates are found with the listener's equals, so the order of first registration is
        // kept.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removes the listener from every name it was registered for.
     */
    public synchronized void unregisterListener(AppEventListener listener) {
        for (List<AppEventListener> listeners : mListeners.values()) {
            listeners.remove(listener);
        }
    }

    public void fireEvent(String key, AppEvent event) {
        List<AppEventListener> listeners;
        // A copy, so that a listener may unregister while the event is delivered.
        synchronized (this) {
            List<AppEventListener> registered = mListeners.get(key);
            // A name with no list gives an empty copy, so firing an unheard event does nothing and
            // raises no error.
            listeners = registered != null ? new ArrayList<>(registered) : new ArrayList<AppEventListener>();
        }
        for (AppEventListener listener : listeners) {
            listener.onEvent(key, event);
        }
    }
}
