package com.belbeza.mobile.sanbi.cycad_id;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.app.download.XAPKFile;
import com.belbeza.mobile.sanbi.cycad_id.logging.ReleaseTree;

import timber.log.Timber;

/*
 * Application class of the app, extending the Lucid Player.
 */

public class App extends LucidPlayer {

    @Override
    public void onCreate() {
        super.onCreate();
        // Every Timber call in the app goes through ReleaseTree from here on. It is planted once
        // per process, after the player's own onCreate.
        Timber.plant(new ReleaseTree());
    }

    @Override
    public boolean getAppNeedsEula() {

        // This App is not protected by an EULA
        // that the user needs to accept

        return false;
    }

    /**
     * Returns an empty array rather than null when there are no expansion files.
     */
    @Override
    public final XAPKFile[] getXAPKFiles()
    {
        // No expansion files are used
        return new XAPKFile[0];
    }
}
