/*
 * Robolectric tests that drive the contents screen, Listest, and check where each control leads:
 * entries, buttons, menu, keys, long-press menu, resume extras and flags, rotation, the location
 * binding and favorites surviving a restart. Started intents are read from the shadowed
 * application in order, so each next() consumes one. Intents for the app's own screens are then
 * built as activities to see what those screens load or start in turn. Static state is cleared or
 * reset so tests do not affect each other's counts.
 */
package com.fensavo.TravelSanFranciscoAppFree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.location.*;
import android.os.Looper;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ListestTest {

    private myApplication app;

    @Before
    public void setUp() {
        app = (myApplication) RuntimeEnvironment.getApplication();
        // The lists are static and would otherwise still hold activities from earlier tests,
        // breaking the counts checked after resume.
        myApplication.instances.clear();
        myApplication.allInstances.clear();
    }

    private static Listest contents() {
        return Robolectric.setupActivity(Listest.class);
    }

    private Intent next() {
        // Pops the oldest started intent not yet read, or returns null when none remain.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static boolean press(Listest listest, int key) {
        return listest.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
    }

    private static WebView page(Intent intent) {
        // Always builds the base TravelApp. The portrait subclasses add nothing, so the loaded URL
        // is the same as theirs.
        return Robolectric.buildActivity(TravelApp.class, intent).setup().get().webView;
    }

    /** A new myApplication on the same storage, as after a restart of the app. */
    private static myApplication restartApp() {
        // Attaching the test application's base context gives the new instance the same files and
        // preferences, so its onCreate reads what earlier steps saved.
        myApplication restarted = new myApplication();
        ReflectionHelpers.callInstanceMethod(Application.class, restarted, "attach",
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        restarted.onCreate();
        return restarted;
    }

    @Test
    public void contentsShowNameAndGroupsWithIconsExpandingToEntries() {
        Listest listest = contents();
        assertEquals("Travel San Francisco", ((TextView) listest.findViewById(R.id.topbarTitle)).getText());
        ExpandableListView list = listest.getExpandableListView();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        int[] icons = {R.drawable.toc_essentials, R.drawable.toc_general, R.drawable.toc_transport, R.drawable.toc_byarea,
                R.drawable.toc_attractions, R.drawable.toc_culture, R.drawable.toc_reference_map, R.drawable.toc_appendix};
        assertEquals(8, adapter.getGroupCount());
        for (int g = 0; g < 8; g++) {
            ImageView icon = adapter.getGroupView(g, false, null, list).findViewById(R.id.image);
            // getCreatedFromResId gives the drawable resource each icon was decoded from, checked
            // in group order.
            assertEquals(icons[g], shadowOf((BitmapDrawable) icon.getDrawable()).getCreatedFromResId());
        }
        assertEquals("Culture", ((TextView) adapter.getGroupView(5, false, null, list).findViewById(R.id.groupname)).getText());
        // Groups count from zero, so group 4 is the fifth group; its child 1 is its second entry
        // row.
        list.expandGroup(4);
        assertEquals(12, adapter.getChildrenCount(4));
        assertEquals("Top 10", ((TextView) adapter.getChildView(4, 1, false, null, list)).getText());
    }

    @Test
    public void startHintShowsOnlyOnTheFirstStart() {
        // The first screen shows the hint and clears the first-launch flag. The second finds the
        // flag cleared, and a restarted application reads false from the saved preferences.
        contents();
        assertEquals(app.getString(R.string.toc_start_message), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        contents();
        assertNull(ShadowToast.getLatestToast());
        assertFalse(restartApp().getFirstLaunch());
    }

    @Test
    public void loadErrorDialogShowsTheMessageOfItsCode() {
        contents();
        assertNull(ShadowDialog.getLatestDialog());
        // Setting the code directly makes the next contents screen show the dialog for code 1; the
        // screen built with code 0 showed none.
        app.loadingErrorCode = 1;
        contents();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.toc_wrong_filesystem), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the button's dismissal run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // an unreadable favorites file gives code 2
        assertTrue(app.getFileStreamPath(myApplication.FAVORITES_FILE).mkdir());
        // A directory in place of the favorites file exists but cannot be read as a file, so
        // onCreate catches the IOException and sets 2. The index asset still opens, so code 1 does
        // not replace it.
        assertEquals(2, restartApp().getloadingErrorCode());
        app.loadingErrorCode = 2;
        contents();
        assertEquals(app.getString(R.string.toc_wrong_loading_favorites), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void entriesOpenTheirPagesAtTheirAnchors() throws Exception {
        Listest listest = contents();
        // Group 5, child 4 is the museums entry. On the default screen size the portrait page
        // screen opens.
        StartApp.row(listest, 5, 4, true);
        Intent museums = next();
        assertOpens(TravelAppPortrait.class, museums);
        assertEquals("file:///android_asset/MuseumsOv.htm", page(museums).getUrl());
        StartApp.row(listest, 6, 6, true);
        // The anchor follows '#', and the asset is checked to really contain an element with that
        // id.
        assertEquals("file:///android_asset/Park_Golden_Gate.htm#map", page(next()).getUrl());
        assertTrue(new String(app.getAssets().open("Park_Golden_Gate.htm").readAllBytes()).contains("id=\"map\""));
    }

    @Test
    public void nearbyEntrySearchesAroundTheLastKnownPosition() {
        // The position has to exist before the nearby map screen reads the last known location.
        StartApp.knowPosition(app, 37.8, -122.4);
        StartApp.row(contents(), 4, 0, true);
        Intent map = next();
        assertOpens(MapScreenPortrait.class, map);
        assertEquals("nearby", map.getStringExtra("type"));
        Robolectric.buildActivity(MapScreenPortrait.class, map).setup();
        // MapScreen starts the map app and finishes, so the next started intent carries the geo
        // URI built from 37.8, -122.4.
        assertEquals("geo:37.8,-122.4?q=attractions", next().getDataString());
    }

    @Test
    public void buttonsOpenIndexMapNearbyAndFavorites() {
        Listest listest = contents();
        listest.findViewById(R.id.button1).performClick();
        // The first button starts no activity.
        assertNull(next());
        listest.findViewById(R.id.button2).performClick();
        Intent index = next();
        assertOpens(IndexScreenPortrait.class, index);
        WebView view = page(index);
        assertEquals("file:///android_asset/IndexAZ.htm", view.getUrl());
        // The page's client loads the link in the same WebView and returns true, so the URL
        // changes without a new screen.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "file:///android_asset/Eat.htm"));
        assertEquals("file:///android_asset/Eat.htm", view.getUrl());

        listest.findViewById(R.id.button3).performClick();
        Intent map = next();
        assertOpens(MapScreenPortrait.class, map);
        assertEquals("map", map.getStringExtra("type"));
        Robolectric.buildActivity(MapScreenPortrait.class, map).setup();
        // Type "map" ignores any position and always gives the city URI.
        assertEquals(MapScreen.CITY_MAP, next().getDataString());
        // no position known: a toast, then the city
        listest.findViewById(R.id.button4).performClick();
        // No position was set in this test, so the nearby screen finds no last known location.
        Robolectric.buildActivity(MapScreenPortrait.class, next()).setup();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not known"));
        assertEquals(MapScreen.CITY_MAP, next().getDataString());

        listest.findViewById(R.id.button5).performClick();
        assertOpens(FavoritesPortrait.class, next());
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenOpensTheLargeScreens() {
        Listest listest = contents();
        StartApp.row(listest, 5, 4, true);
        assertOpens(TravelApp.class, next());
        listest.findViewById(R.id.button4).performClick();
        assertOpens(MapScreen.class, next());
        press(listest, KeyEvent.KEYCODE_SEARCH);
        assertOpens(TravelApp.class, next());
    }

    @Test
    public void menuOpensAboutAndHowToAndExitEndsTheApp() {
        final Listest listest = contents();
        shadowOf(listest).clickMenuItem(R.id.about);
        assertEquals("iiAboutApp.htm", next().getStringExtra("url"));
        shadowOf(listest).clickMenuItem(R.id.howto);
        assertEquals("iiTravelInstructionsApps.htm", next().getStringExtra("url"));
        // The exit is trapped. Status 0 shows killApp reached it after finishing the screen and
        // stopping DownloadService.
        assertEquals(0, StartApp.exitStatusOf(() -> shadowOf(listest).clickMenuItem(R.id.exit)));
        assertTrue(listest.isFinishing());
        assertOpens(DownloadService.class, shadowOf(app).getNextStoppedService());
    }

    /** Records the find bar being opened, which Robolectric's WebView does not. */
    @Implements(WebView.class)
    public static class ShadowFindWebView extends ShadowWebView {
        /**
         * Static, so the test can read it after the page is built. Nothing resets it, so it only
         * shows the find bar opened at least once in this run.
         */
        static boolean findShown;

        @Implementation
        protected boolean showFindDialog(String text, boolean showIme) {
            // Records the call and returns true in one assignment.
            return findShown = true;
        }
    }

    @Test
    @Config(shadows = ShadowFindWebView.class)
    public void searchKeyOpensTheIndexWithFindOnPageAndBackGoesHome() {
        Listest listest = contents();
        // The key is consumed and opens the index with findOnPage set, which TravelApp turns into
        // a find bar call.
        assertTrue(press(listest, KeyEvent.KEYCODE_SEARCH));
        Intent search = next();
        assertOpens(TravelAppPortrait.class, search);
        assertEquals("file:///android_asset/IndexAZ.htm", page(search).getUrl());
        assertTrue(ShadowFindWebView.findShown);
        // Back starts the home screen instead of only leaving this screen.
        press(listest, KeyEvent.KEYCODE_BACK);
        Intent home = next();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void longPressMenuToastsTheRowTitleAndPosition() {
        Listest listest = contents();
        // Group 1, child 1 is the History row. The menu's first item toasts its title with its
        // group and child numbers.
        listest.getExpandableListView().showContextMenuForChild(StartApp.row(listest, 1, 1, false));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.toc_app_menu), shadowOf(menu).getTitle().toString());
        shadowOf(menu.getListView()).performItemClick(0);
        assertEquals("History: Child 1 clicked in group 1", ShadowToast.getTextOfLatestToast());
        // Child -1 makes row return the group row, whose toast names only the group.
        listest.getExpandableListView().showContextMenuForChild(StartApp.row(listest, 0, -1, false));
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        assertEquals("Essentials: Group 0 clicked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resumeJoinsInstancesOnceAndTracksTheContentsPage() {
        // Pausing and resuming runs onResume twice, yet instances holds one entry, so a screen is
        // added there at most once.
        Robolectric.buildActivity(Listest.class).setup().pause().resume();
        assertEquals(1, myApplication.instances.size());
        assertEquals(2, myApplication.allInstances.size());
        // Index 1 is the second tracker log line, expected to be the contents page view.
        assertEquals("page view /TOC", ShadowLog.getLogsForTag("GoogleAnalyticsTracker").get(1).msg);
        // Without the kill extra or flag, resuming stops no service.
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void resumeStopsTheDownloadServiceOrEndsTheAppWhenAsked() {
        Robolectric.buildActivity(Listest.class, new Intent().putExtra("killservice", true)).setup();
        assertOpens(DownloadService.class, shadowOf(app).getNextStoppedService());
        // The static flag alone, without an extra, also makes resume stop the service.
        DownloadService.killService = true;
        contents();
        assertOpens(DownloadService.class, shadowOf(app).getNextStoppedService());
        // The flag is static, so it is cleared before the exit case and before later tests.
        DownloadService.killService = false;
        assertEquals(0, StartApp.exitStatusOf(() -> Robolectric.buildActivity(Listest.class, new Intent().putExtra("exit", true)).setup()));
        assertOpens(DownloadService.class, shadowOf(app).getNextStoppedService());
    }

    @Test
    public void configurationChangeForcesPortrait() {
        ActivityController<Listest> controller = Robolectric.buildActivity(Listest.class).setup();
        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // Even after a landscape change, the screen requests portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, controller.get().getRequestedOrientation());
    }

    @Test
    public void locationServiceRunsWhileTheContentsLive() {
        ActivityController<Listest> controller = Robolectric.buildActivity(Listest.class).setup();
        // One connection is bound while the contents screen lives, and it is unbound on destroy.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        controller.pause().stop().destroy();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        LocationManager locations = app.getSystemService(LocationManager.class);
        // Creating the service registers it as one GPS listener; destroying it leaves no listener
        // on any provider.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        service.destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void savedPagesAreListedAndOpenAfterARestart() {
        Listest listest = contents();
        listest.findViewById(R.id.button5).performClick();
        Favorites favorites = Robolectric.buildActivity(FavoritesPortrait.class, next()).setup().get();
        // Before anything is saved, the empty view shows.
        assertEquals(View.VISIBLE, favorites.findViewById(android.R.id.empty).getVisibility());

        for (int[] entry : new int[][] {{0, 1}, {6, 6}}) {
            StartApp.row(listest, entry[0], entry[1], true);
            // Menu item 0 of each opened page is Add to favorites; the two pages are saved in loop
            // order.
            shadowOf(Robolectric.buildActivity(TravelAppPortrait.class, next()).setup().get()).clickMenuItem(0);
        }
        listest.findViewById(R.id.button5).performClick();
        favorites = Robolectric.buildActivity(FavoritesPortrait.class, next()).setup().get();
        ListView list = favorites.getListView();
        assertEquals(2, list.getCount());
        // Item 1 is the second saved page.
        shadowOf(list).performItemClick(1);
        Intent page = shadowOf(favorites).getNextStartedActivity();
        assertOpens(TravelAppPortrait.class, page);
        assertEquals("Park_Golden_Gate.htm", page.getStringExtra("url"));
        // A restarted application reads both names back from the file in save order.
        assertEquals(Arrays.asList("Eat.htm", "Park_Golden_Gate.htm"), restartApp().getFavorites());
    }
}
