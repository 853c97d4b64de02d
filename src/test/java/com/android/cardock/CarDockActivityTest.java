/*
 * Robolectric tests that start CarDockActivity as a car-dock MAIN intent resolves it, then check
 * its buttons, the intents they launch, the cycling and timed hiding of the voice hint, the
 * options menu and undock handling. The helpers arrange the outside state the screen depends on: a
 * navigation activity in the shadow package manager, the stub Gservices provider holding
 * maps_enable_navigation, and the shadow activity manager's running services. Each check builds a
 * new screen after that state is set, so the arranging helpers must run before startDockScreen.
 */
package com.android.cardock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Application;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gsf.GservicesProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CarDockActivityTest {
    private static final String MAPS_PACKAGE = "com.google.android.apps.maps";
    /**
     * The component class that the tests install in the package manager and expect on the intent
     * that resumes navigation.
     */
    private static final String NAVIGATION_ACTIVITY =
            "com.google.android.maps.driveabout.app.NavigationActivity";
    /**
     * The same authority GoogleSettingsUtil queries, so registering the stub here makes its
     * settings visible to that lookup.
     */
    private static final String GSERVICES_AUTHORITY = "com.google.android.gsf.gservices";

    private final Application mApplication = RuntimeEnvironment.getApplication();

    /** Starts the dock screen the way the platform does on car docking. */
    private ActivityController<CarDockActivity> startDockScreen() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_CAR_DOCK);
        // If the manifest stops declaring an activity for car-dock MAIN, resolveActivity gives
        // null and the test fails here rather than quietly starting a hard-coded class.
        ActivityInfo info =
                mApplication.getPackageManager().resolveActivity(intent, 0).activityInfo;
        intent.setClassName(info.packageName, info.name);
        // setup() drives the activity through create, start, resume and visible, so callers get a
        // screen that is already resumed.
        return Robolectric.buildActivity(CarDockActivity.class, intent).setup();
    }

    /**
     * Only the ActivityInfo is added, under the Maps package name, which is enough for a package
     * manager lookup of the navigation component to find it.
     */
    private void installNavigationActivity() {
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = MAPS_PACKAGE;
        activity.name = NAVIGATION_ACTIVITY;
        shadowOf(mApplication.getPackageManager()).addOrUpdateActivity(activity);
    }

    /**
     * The value goes in as a string; in the tests only "1" turns navigation on, and "0" or no
     * value leaves it off.
     */
    private void setNavigationEnabled(String value) {
        ContentValues values = new ContentValues();
        values.put("key", "maps_enable_navigation");
        values.put("value", value);
        mApplication.getContentResolver().insert(
                Uri.parse("content://" + GSERVICES_AUTHORITY), values);
    }

    /**
     * Order matters: the provider has to be registered before setNavigationEnabled inserts into
     * it.
     */
    private void makeNavigationAvailable() {
        installNavigationActivity();
        Robolectric.setupContentProvider(GservicesProvider.class, GSERVICES_AUTHORITY);
        setNavigationEnabled("1");
    }

    /**
     * Replaces the whole running-service list with one Maps service of the given class, so an
     * earlier call's list is discarded.
     */
    private void setRunningService(String className) {
        RunningServiceInfo service = new RunningServiceInfo();
        service.service = new ComponentName(MAPS_PACKAGE, className);
        shadowOf(mApplication.getSystemService(ActivityManager.class))
                .setServices(Collections.singletonList(service));
    }

    private static String text(CarDockActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the next intent the activity started after the click, or null if it started none;
     * each call consumes one intent.
     */
    private static Intent click(CarDockActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A new screen is built on each call, so the result reflects the state at that moment; index 1
     * of the compound drawables is the top drawable.
     */
    private void assertNavigationButton(String label, int icon) {
        TextView button = (TextView) startDockScreen().get().findViewById(R.id.navigation_button);
        assertEquals(label, button.getText().toString());
        assertEquals(icon, shadowOf(button.getCompoundDrawables()[1]).getCreatedFromResId());
    }

    private static void assertDirectionsInMaps(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(MAPS_PACKAGE, intent.getComponent().getPackageName());
        // The directions URL carries an empty destination address.
        assertEquals("http://maps.google.com/?myl=saddr&dirflg=d&daddr=",
                intent.getDataString());
    }

    @Test
    public void dockScreenOpensWithSixLabelledButtonsOverTheKeyguard() {
        CarDockActivity activity = startDockScreen().get();
        List<String> words = new ArrayList<String>();
        for (int id : new int[]{R.id.maps_button, R.id.navigation_button, R.id.voice_button,
                R.id.home_button, R.id.contacts_button, R.id.search_button}) {
            words.add(text(activity, id));
        }
        assertEquals(Arrays.asList("Maps", "Directions", "Voice", "Home", "Contacts", "Search"),
                words);
        // FLAG_DISMISS_KEYGUARD lets the dock screen show in place of a locked keyguard.
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD) != 0);
    }

    /**
     * Each step adds one condition. The button switches to Navigation only once the activity is
     * installed, the provider is present and the setting is exactly "1". With "0" it still reads
     * Directions.
     */
    @Test
    public void navigationIsOfferedOnlyWhenInstalledAndEnabledInGservices() {
        assertNavigationButton("Directions", R.drawable.ic_btn_directions);
        installNavigationActivity();
        assertNavigationButton("Directions", R.drawable.ic_btn_directions); // no provider
        Robolectric.setupContentProvider(GservicesProvider.class, GSERVICES_AUTHORITY);
        assertNavigationButton("Directions", R.drawable.ic_btn_directions); // no value
        setNavigationEnabled("0");
        assertNavigationButton("Directions", R.drawable.ic_btn_directions);
        setNavigationEnabled("1");
        assertNavigationButton("Navigation", R.drawable.ic_btn_navigation);
    }

    @Test
    public void mapsButtonOpensMaps() {
        Intent intent = click(startDockScreen().get(), R.id.maps_button);
        assertEquals(new ComponentName(MAPS_PACKAGE, "com.google.android.maps.MapsActivity"),
                intent.getComponent());
    }

    @Test
    public void navigationButtonResumesRunningNavigation() {
        // Both conditions hold here: navigation is available and NavigationService is listed as
        // running, so the click resumes it instead of opening directions.
        makeNavigationAvailable();
        setRunningService("com.google.android.maps.driveabout.app.NavigationService");
        Intent intent = click(startDockScreen().get(), R.id.navigation_button);
        assertEquals(new ComponentName(MAPS_PACKAGE, NAVIGATION_ACTIVITY), intent.getComponent());
        assertEquals("google.navigation:resume=true", intent.getDataString());
    }

    /**
     * First case: the service runs but navigation is unavailable. Second case: navigation is
     * available but only a different Maps service runs. Either one falls back to directions in
     * Maps.
     */
    @Test
    public void navigationButtonOpensDirectionsOtherwise() {
        setRunningService("com.google.android.maps.driveabout.app.NavigationService");
        assertDirectionsInMaps(click(startDockScreen().get(), R.id.navigation_button));

        makeNavigationAvailable();
        setRunningService("com.google.android.maps.OtherService");
        assertDirectionsInMaps(click(startDockScreen().get(), R.id.navigation_button));
    }

    /** An activity manager that refuses to list the running services. */
    @Implements(ActivityManager.class)
    public static class RefusingActivityManager extends ShadowActivityManager {
        /**
         * The SecurityException mimics a platform that denies the running-services query. The
         * activity must then fall back to directions rather than crash.
         */
        @Implementation
        @Override
        protected List<RunningServiceInfo> getRunningServices(int maxNum) {
            throw new SecurityException();
        }
    }

    @Test
    @Config(shadows = RefusingActivityManager.class)
    public void navigationButtonOpensDirectionsWhenRunningServicesAreRefused() {
        makeNavigationAvailable();
        assertDirectionsInMaps(click(startDockScreen().get(), R.id.navigation_button));
    }

    @Test
    public void voiceButtonStartsCarDockVoiceSearch() {
        Intent intent = click(startDockScreen().get(), R.id.voice_button);
        assertEquals(RecognizerIntent.ACTION_WEB_SEARCH, intent.getAction());
        // The car_dock extra marks the voice search as started from the dock.
        assertTrue(intent.getBooleanExtra("car_dock", false));
    }

    @Test
    public void homeButtonOpensHome() {
        assertTrue(click(startDockScreen().get(), R.id.home_button)
                .hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void contactsButtonOpensContacts() {
        assertEquals(ContactsContract.Contacts.CONTENT_URI,
                click(startDockScreen().get(), R.id.contacts_button).getData());
    }

    @Test
    public void searchButtonStartsPlatformSearch() {
        CarDockActivity activity = startDockScreen().get();
        activity.findViewById(R.id.search_button).performClick();
        // The platform's search dialog is made on the first search that an activity starts.
        assertNotNull(ReflectionHelpers.getField(
                activity.getSystemService(SearchManager.class), "mSearchDialog"));
    }

    /** Asserts that resuming shows the hints in turn, from wherever the cycle starts. */
    private void assertHintsCycle(int... hintIds) {
        ActivityController<CarDockActivity> controller = startDockScreen();
        List<String> shown = new ArrayList<String>();
        // Reads the hint hintIds.length + 1 times, pausing and resuming between reads, so the last
        // read must wrap back to the first.
        for (int i = 0; i <= hintIds.length; i++) {
            shown.add(text(controller.get(), R.id.voice_bubble_text2));
            controller.pause().resume();
        }
        List<String> expected = new ArrayList<String>();
        for (int id : hintIds) {
            // Hint strings hold markup, so they are compared as the plain text Html.fromHtml
            // gives.
            expected.add(Html.fromHtml(mApplication.getString(id)).toString());
        }
        // The cycle may start at any hint. With map, directions and call, a first read of call
        // gives call, map, directions, then call appended. If the first read matches no hint,
        // indexOf gives -1 and the comparison fails.
        Collections.rotate(expected, -expected.indexOf(shown.get(0)));
        expected.add(expected.get(0));
        assertEquals(expected, shown);
    }

    @Test
    public void voiceHintsCycleOnEachResume() {
        assertHintsCycle(R.string.voice_hint_map, R.string.voice_hint_directions,
                R.string.voice_hint_call);
        // Once navigation is available, a fourth hint (navigate) joins the cycle.
        makeNavigationAvailable();
        assertHintsCycle(R.string.voice_hint_navigate, R.string.voice_hint_map,
                R.string.voice_hint_directions, R.string.voice_hint_call);
    }

    @Test
    public void voiceHintHidesTenSecondsAfterTheLastResume() {
        ActivityController<CarDockActivity> controller = startDockScreen();
        View bubble = controller.get().findViewById(R.id.voice_bubble);
        // The timeline is 6 s idle, a resume, 6 s more, then 4 s more. At 12 s the bubble is still
        // visible, which rules out a timer counted from the first resume. At 16 s, 10 s after the
        // last resume, it is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, bubble.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, bubble.getVisibility());
    }

    @Test
    public void dockSettingsMenuItemOpensDockSettings() {
        CarDockActivity activity = startDockScreen().get();
        // The item is selected as a tap in the options panel would select it; true means it was
        // handled.
        assertTrue(activity.getWindow().performPanelIdentifierAction(
                Window.FEATURE_OPTIONS_PANEL, R.id.menu_item_dock_settings, 0));
        assertEquals("com.android.settings.DOCK_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void undockWhileOpenMovesTaskToBackButTheStickyStateDoesNot() {
        // A sticky broadcast is replayed to a receiver when it registers. The first half checks
        // that this stale undock does not close the screen; the fresh broadcast afterwards must
        // move the task back.
        Intent undock = new Intent(Intent.ACTION_DOCK_EVENT)
                .putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED);
        mApplication.sendStickyBroadcast(undock);
        CarDockActivity activity = startDockScreen().get();
        // Idling the main looper delivers queued broadcasts before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(activity).isTaskMovedToBack());

        mApplication.sendBroadcast(undock);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }
}
