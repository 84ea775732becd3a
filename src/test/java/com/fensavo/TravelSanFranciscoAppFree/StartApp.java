/*
 * A Robolectric run that launches the app through the package's launch intent and prints the
 * contents screen's title and each group with its icon name and entries. It then applies the steps
 * in the try property and prints what each one caused. Its helpers, shared with ListestTest, trap
 * System.exit, find or tap list rows and set a last known GPS position. After startup and after
 * each step, report prints and clears the newest toast, a showing dialog, analytics lines and each
 * started activity or stopped service. It builds started screens of this package so their content
 * is printed too.
 */
package com.fensavo.TravelSanFranciscoAppFree;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.location.*;
import android.view.*;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.security.Permission;

/**
 * Starts the app as a device would (the manifest's launcher activity, the real myApplication) and
 * prints the contents screen. -Dtry runs steps on it, split by ";", printing what each opens:
 * "entry G C", "longpress G C" (child -1: the group row), "button N", "menu about|howto|exit",
 * "key search|back", "rotate", "resume", "save" (the page last opened, to the favorites),
 * "gps LAT LNG" (a known position), "large" (a large screen), "launch exit|killservice".
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * The page screen report opened last. The save step clicks its first menu item, so save needs
     * a page opened by an earlier step.
     */
    private static TravelApp page;

    /** Runs a job that should end the process, trapping System.exit; returns its status. */
    static int exitStatusOf(Runnable job) {
        // Stays -1 when the job returns without calling exit, which ends treats as no exit.
        final int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                // Throwing stops the exit before the process ends, and the job unwinds to the
                // catch below.
                throw new SecurityException("exit");
            }
        });
        try {
            job.run();
        } catch (SecurityException expected) {
        } finally {
            // The manager is removed even if the job fails, so later code runs without it.
            System.setSecurityManager(null);
        }
        return status[0];
    }

    /** The list row of an entry, or of a group for child -1, with its group expanded; tapped if asked. */
    static View row(Listest listest, int group, int child, boolean tap) {
        ExpandableListView list = listest.getExpandableListView();
        // Expanding first creates the child rows; populateItems lays the rows out so getChildAt
        // can find them.
        list.expandGroup(group);
        shadowOf(list).populateItems();
        // Flat positions count group and child rows as shown. For example, if only group 0 is
        // expanded and holds three children, group 1's row is at flat position 4.
        int position = list.getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child));
        if (tap) {
            // A null view and id 0 still reach the list's item click handling for that position.
            list.performItemClick(null, position, 0);
        }
        // getChildAt counts from the first visible row, so that offset is subtracted; a row
        // outside the view gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Gives the device a last known GPS position. */
    static void knowPosition(Application app, double latitude, double longitude) {
        // The shadow LocationManager returns this as the last known GPS position, which the nearby
        // map reads.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent names the manifest's launcher activity, which must be Listest or a
        // subclass for asSubclass to pass.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Listest> screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Listest.class), launch).setup();
        Listest listest = screen.get();
        System.out.println("[" + ((TextView) listest.findViewById(R.id.topbarTitle)).getText() + "]");
        ExpandableListView list = listest.getExpandableListView();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            View group = adapter.getGroupView(g, false, null, list);
            int icon = shadowOf((BitmapDrawable) ((ImageView) group.findViewById(R.id.image)).getDrawable()).getCreatedFromResId();
            System.out.print(g + " (" + app.getResources().getResourceEntryName(icon) + ") "
                    + ((TextView) group.findViewById(R.id.groupname)).getText() + ":");
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                System.out.print(" " + c + " " + ((TextView) adapter.getChildView(g, c, false, null, list)).getText() + ";");
            }
            System.out.println();
        }
        report(app);
        // An absent property gives one empty step. It matches no case and only prints its marker
        // and a report.
        for (String step : System.getProperty("try", "").split(";")) {
            String[] w = step.trim().split(" ");
            System.out.println("> " + step.trim());
            // The id comes from the step's last word. "button 3" resolves button3 and "menu about"
            // resolves about; steps that need no id ignore the lookup.
            int id = app.getResources().getIdentifier(w[0].equals("button") ? "button" + w[w.length - 1] : w[w.length - 1], "id", app.getPackageName());
            switch (w[0]) {
                case "entry" -> row(listest, Integer.parseInt(w[1]), Integer.parseInt(w[2]), true);
                case "longpress" -> {
                    list.showContextMenuForChild(row(listest, Integer.parseInt(w[1]), Integer.parseInt(w[2]), false));
                    AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
                    System.out.println("menu: " + shadowOf(menu).getTitle());
                    shadowOf(menu.getListView()).performItemClick(0);
                }
                case "button" -> listest.findViewById(id).performClick();
                // Menu and launch steps can end the process, so they run under the exit trap.
                case "menu" -> ends(() -> shadowOf(listest).clickMenuItem(id));
                case "key" -> {
                    // Any word other than back sends the search key.
                    int key = w[1].equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_SEARCH;
                    listest.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
                }
                case "rotate" -> {
                    Configuration landscape = new Configuration(app.getResources().getConfiguration());
                    landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
                    screen.configurationChange(landscape);
                    System.out.println("requested orientation " + listest.getRequestedOrientation());
                }
                case "resume" -> screen.pause().resume();
                case "save" -> shadowOf(page).clickMenuItem(0);
                case "gps" -> knowPosition(app, Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                // Adds the large qualifier to the running configuration, for screens chosen by
                // size after this step.
                case "large" -> RuntimeEnvironment.setQualifiers("+large");
                // Builds a fresh contents screen from the launch intent with the named boolean
                // extra, such as exit or killservice, set to true.
                case "launch" -> ends(() -> Robolectric.buildActivity(Listest.class, new Intent(launch).putExtra(w[1], true)).setup());
                default -> { }
            }
            report(app);
        }
    }

    private static void ends(Runnable step) {
        int status = exitStatusOf(step);
        // Status -1 means the step returned normally, so nothing is printed.
        if (status >= 0) {
            System.out.println("the app ends with status " + status);
        }
    }

    /** Prints the newest toast and dialog, page views, and what was started or stopped, opening our screens. */
    private static void report(Application app) throws ClassNotFoundException {
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            // Resetting stops the same toast from being printed again in the next report.
            ShadowToast.reset();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getMessage());
            // Once dismissed, the dialog fails the isShowing check, so later reports print only
            // new dialogs.
            dialog.dismiss();
        }
        for (ShadowLog.LogItem view : ShadowLog.getLogsForTag("GoogleAnalyticsTracker")) {
            System.out.println("analytics: " + view.msg);
        }
        // Clearing keeps each report to the lines logged since the previous one.
        ShadowLog.clear();
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Intents without a component, such as a geo view or the home intent, print their
            // action and data instead.
            String name = started.getComponent() == null ? "" : started.getComponent().getClassName();
            System.out.println("opens " + (name.isEmpty() ? started.getAction() + " " + started.getDataString() : name) + " " + started.getExtras());
            // Only this package's screens are built. A TravelApp becomes the page for save, and
            // other screens, such as the map screen, are reported again so what they start is
            // printed.
            if (name.startsWith(app.getPackageName())) {
                Activity opened = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), started).setup().get();
                if (opened instanceof TravelApp) {
                    page = (TravelApp) opened;
                    System.out.println("  shows " + page.webView.getUrl());
                } else if (opened instanceof Favorites) {
                    System.out.println("  lists " + ((myApplication) app).getFavorites());
                } else {
                    report(app);
                }
            }
        }
        for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; ) {
            System.out.println("stops " + stopped.getComponent().getClassName());
        }
    }
}
