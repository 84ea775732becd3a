/*
 * Holds state the screens share for the app's lifetime: static lists of activities, a first-launch
 * flag in shared preferences, a load error code set at startup, and favorite page names. Favorites
 * are mirrored in a private UTF-8 file with one name per line. onCreate reads the favorites back,
 * then probes that the index asset opens. addFavorite rewrites the whole file after each new name.
 * killApp finishes every activity in allInstances, clears the download notification and stops
 * DownloadService before exiting the process.
 */
package com.fensavo.TravelSanFranciscoAppFree;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Application state shared by the screens: the open activities, first-launch flag, load errors,
 * the saved favorites and the analytics tracker.
 */
public class myApplication extends Application {

    /**
     * Both lists are static and nothing in this class removes entries; killApp finishes whatever
     * allInstances holds.
     */
    static ArrayList<Activity> instances = new ArrayList<Activity>();
    static ArrayList<Activity> allInstances = new ArrayList<Activity>();

    static final String FAVORITES_FILE = "favorites.txt";
    private static final String INDEX_AZ_FILE = "IndexAZ.htm";

    private SharedPreferences settings;
    private GoogleAnalyticsTracker tracker;
    /**
     * Kept in insertion order without duplicates, since addFavorite checks first; the file holds
     * the same order.
     */
    private final List<String> favorites = new ArrayList<String>();

    /** 0 when all loaded; 1 when the guide's pages cannot be read; 2 when the favorites cannot. */
    int loadingErrorCode = 0;

    private String id;
    private String anchor;
    private String someVariable;
    private boolean isInForeground;

    @Override
    public void onCreate() {
        super.onCreate();
        settings = getSharedPreferences("settings", MODE_PRIVATE);
        tracker = new GoogleAnalyticsTracker();
        // With no file yet, as on a first install, the list stays empty and no error code is set.
        if (getFileStreamPath(FAVORITES_FILE).exists()) {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(openFileInput(FAVORITES_FILE), "UTF-8"));
                // Each line is one page name; readLine drops the line ending that addFavorite
                // writes.
                for (String line; (line = in.readLine()) != null; ) {
                    favorites.add(line);
                }
                in.close();
            } catch (IOException e) {
                Log.e("myApplication", "loading favorites", e);
                // Names read before the failure stay in the list.
                loadingErrorCode = 2;
            }
        }
        try {
            // Opening and closing the asset only probes that the guide's pages are readable.
            // Because this runs after the favorites load, code 1 replaces code 2 when both fail.
            getAssets().open(INDEX_AZ_FILE).close();
        } catch (IOException e) {
            Log.e("myApplication", "opening " + INDEX_AZ_FILE, e);
            loadingErrorCode = 1;
        }
    }

    /** True on large and xlarge screens, which get the non-Portrait screens. */
    static boolean isLargeScreen(Context context) {
        // Keeps only the size bits. A large screen gives SCREENLAYOUT_SIZE_LARGE, and xlarge, a
        // higher value, passes too.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    boolean getFirstLaunch() {
        // Defaults to true until setFirstLaunch stores a value, so a fresh install counts as a
        // first launch.
        return settings.getBoolean("firstLaunch", true);
    }

    void setFirstLaunch(boolean firstLaunch) {
        // commit writes synchronously, so a new myApplication on the same storage reads the flag
        // at once.
        settings.edit().putBoolean("firstLaunch", firstLaunch).commit();
    }

    int getloadingErrorCode() {
        return loadingErrorCode;
    }

    String getIndexAZFile() {
        return INDEX_AZ_FILE;
    }

    List<String> getFavorites() {
        return favorites;
    }

    /** Adds a page name to the favorites, if not there yet, and saves them all. */
    void addFavorite(String page) {
        // A duplicate returns before the file is touched.
        if (favorites.contains(page)) {
            return;
        }
        favorites.add(page);
        // Private mode truncates the file and the whole list is written back, so the file matches
        // memory after each successful save. On failure the new name stays in memory only.
        try {
            Writer out = new OutputStreamWriter(openFileOutput(FAVORITES_FILE, MODE_PRIVATE), "UTF-8");
            for (String favorite : favorites) {
                out.write(favorite + "\n");
            }
            out.close();
        } catch (IOException e) {
            Log.e("myApplication", "saving favorites", e);
        }
    }

    void setId(String id) {
        this.id = id;
    }

    void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    void setSomeVariable(String someVariable) {
        this.someVariable = someVariable;
    }

    void setIsInForeground(boolean isInForeground) {
        this.isInForeground = isInForeground;
    }

    GoogleAnalyticsTracker getTracker() {
        return tracker;
    }

    /** Finishes every screen, clears the download notification, stops DownloadService and exits. */
    void killApp() {
        for (Activity activity : allInstances) {
            activity.finish();
        }
        DownloadService.killNotif();
        stopService(new Intent(this, DownloadService.class));
        // Status 0 is what the tests expect when the app ends this way.
        System.runFinalization();
        System.exit(0);
    }
}
