/*
 * Runs the car-dock home screen: six large buttons that launch maps, directions or turn-by-turn
 * navigation, voice search, the home screen, contacts and search, plus a rotating voice-command
 * hint bubble. onCreate chooses the navigation button's look and the hint list once, based on the
 * cached result of canHandleNavigation, then prebuilds every launch intent in setUpIntents so
 * onClick only has to pick one. A Handler shares mHideVoiceHintRunnable between showNewVoiceHint
 * and the delayed hide, so each resume restarts the ten-second timer. A dock-event receiver,
 * registered in onCreate and unregistered in onDestroy, sends the task to the back when the device
 * is undocked.
 */
package com.android.cardock;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class CarDockActivity extends Activity implements
        OnClickListener {
    private static final String TAG = "CarDock";

    private static final String MAPS_COMPONENT =
            "com.google.android.apps.maps/com.google.android.maps.MapsActivity";
    private static final String NAVIGATION_COMPONENT =
            "com.google.android.apps.maps/com.google.android.maps.driveabout.app.NavigationActivity";

    private static final String CONTACTS_COMPONENT =
            "com.android.contacts/.DialtactsContactsEntryActivity";

    private static final String NAVIGATION_URI = "http://maps.google.com/?myl=saddr&dirflg=d&daddr=";
    private static final String ALREADY_RUNNING_NAVIGATION_URI =
            "google.navigation:resume=true";
    private static final String NAVIGATION_SERVICE_CLASS_NAME =
            "com.google.android.maps.driveabout.app.NavigationService";
    private static final String GSERVICES_NAVIGATION_ENABLED_KEY = "maps_enable_navigation";

    private static final String VOICE_SEARCH_CAR_DOCK_EXTRA = "car_dock";

    // How long a voice hint bubble stays visible before it is hidden.
    private static final long VOICE_HINT_HIDE_INTERVAL_MILLIS = 10000;

    private static final String DOCK_SETTINGS_ACTION = "com.android.settings.DOCK_SETTINGS";

    /**
     * Click targets, compared by identity in onClick to choose which intent to fire.
     */
    private TextView mMapsButton;
    private TextView mNavigationButton;
    private TextView mVoiceButton;
    private TextView mHomeButton;
    private TextView mContactsButton;
    private TextView mSearchButton;

    /**
     * The text view inside mVoiceHintBubble that receives the HTML-formatted hint string.
     */
    private TextView mVoiceHintText;
    private LinearLayout mVoiceHintBubble;

    private Intent mMapsIntent;
    private Intent mNavigationIntent;
    private Intent mAlreadyRunningNavigationIntent;
    private Intent mVoiceIntent;
    private Intent mHomeIntent;
    private Intent mContactsIntent;

    /**
     * Index into mVoiceHints of the next hint to show; showNewVoiceHint keeps it within
     * 0..mVoiceHints.length-1.
     */
    private int mVoiceHintCount = 0;
    private int[] mVoiceHints;

    private static final IntentFilter DOCK_EVENT_FILTER = 
            new IntentFilter(Intent.ACTION_DOCK_EVENT);

    /**
     * Boxed so that null can mean "not yet computed"; canHandleNavigation fills it on first call
     * and reuses it afterwards.
     */
    private Boolean mCanHandleNavigation;
    private Handler mHandler;

    private final Runnable mHideVoiceHintRunnable = new Runnable() {
        @Override
        public void run() {
            hideVoiceHint();
        }
    };

    private final BroadcastReceiver mDockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields -1, which matches no dock state, so such an intent is
            // ignored.
            int dockState = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, -1);

            // ACTION_DOCK_EVENT is sticky, so registering delivers the current state at once;
            // skipping that initial delivery stops the activity from hiding itself merely because
            // it was opened while undocked, and only a real undock event afterwards moves it back.
            if (!isInitialStickyBroadcast() && dockState == Intent.EXTRA_DOCK_STATE_UNDOCKED) {
                // With false, the task is moved back only if this activity is the root of its
                // task.
                moveTaskToBack(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the window show over a non-secure keyguard, so the dock screen is usable without
        // unlocking first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.main);

        mMapsButton = (TextView) findViewById(R.id.maps_button);
        mNavigationButton = (TextView) findViewById(R.id.navigation_button);
        mVoiceButton = (TextView) findViewById(R.id.voice_button);
        mHomeButton = (TextView) findViewById(R.id.home_button);
        mContactsButton = (TextView) findViewById(R.id.contacts_button);
        mSearchButton = (TextView) findViewById(R.id.search_button);

        mVoiceHintText = (TextView)findViewById(R.id.voice_bubble_text2);
        mVoiceHintBubble = (LinearLayout)findViewById(R.id.voice_bubble);

        mMapsButton.setOnClickListener(this);
        mNavigationButton.setOnClickListener(this);
        mVoiceButton.setOnClickListener(this);
        mHomeButton.setOnClickListener(this);
        mContactsButton.setOnClickListener(this);
        mSearchButton.setOnClickListener(this);

        mHandler = new Handler();

        // Navigation support decides both the button's icon and label and whether the "navigate"
        // hint is included: four hints when supported, three otherwise.
        if (canHandleNavigation()) {
            mNavigationButton.setCompoundDrawablesWithIntrinsicBounds(
                    0, R.drawable.ic_btn_navigation, 0, 0);
            mNavigationButton.setText(getString(R.string.navigation));
            mVoiceHints = new int[]{
                    R.string.voice_hint_navigate, R.string.voice_hint_map,
                    R.string.voice_hint_directions, R.string.voice_hint_call
            };
        } else {
            mNavigationButton.setCompoundDrawablesWithIntrinsicBounds(
                    0, R.drawable.ic_btn_directions, 0, 0);
            mNavigationButton.setText(getString(R.string.directions));
            mVoiceHints = new int[]{
                    R.string.voice_hint_map, R.string.voice_hint_directions,
                    R.string.voice_hint_call
            };
        }

        // Cycle through hints starting with a random one.
        mVoiceHintCount = (int)(Math.random() * mVoiceHints.length);

        registerReceiver(mDockReceiver, DOCK_EVENT_FILTER);

        setUpIntents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showNewVoiceHint();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver in onCreate; leaving it registered would leak the
        // receiver after the activity is gone.
        unregisterReceiver(mDockReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the dock-settings item is handled here; any other id returns false so the default
        // handling can proceed.
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.menu_item_dock_settings:
                Intent intent = new Intent(DOCK_SETTINGS_ACTION);
                startActivity(intent);
                handled = true;
                break;
        }
        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cardock, menu);
        return true;
    }

    /**
     * Navigation counts as available only when the navigation activity component is installed and
     * the setting read through GoogleSettingsUtil for GSERVICES_NAVIGATION_ENABLED_KEY is exactly
     * "1", with "0" as the default. The answer is computed once per activity instance and then
     * served from mCanHandleNavigation.
     */
    private boolean canHandleNavigation() {
        if (mCanHandleNavigation == null) {
            // Assumed true until the package lookup below throws NameNotFoundException.
            mCanHandleNavigation = true;

            PackageManager packageManager = getPackageManager();
            ComponentName name = ComponentName.unflattenFromString(NAVIGATION_COMPONENT);
            try {
                packageManager.getActivityInfo(name, 0);
            } catch (NameNotFoundException nnfe) {
                mCanHandleNavigation = false;
            }

            // Check whether navigation is enabled in the Gservices settings.
            if (mCanHandleNavigation) {
                ContentResolver resolver = getContentResolver();
                mCanHandleNavigation =
                        "1".equals(GoogleSettingsUtil.getGservicesString(
                                resolver, GSERVICES_NAVIGATION_ENABLED_KEY, "0" /* default */));
            }
        }

        return mCanHandleNavigation;
    }

    private void showNewVoiceHint() {
        // Drops any hide still pending from an earlier call, so the bubble stays up for a full
        // interval from this call.
        mHandler.removeCallbacks(mHideVoiceHintRunnable);

        mVoiceHintBubble.setVisibility(View.VISIBLE);
        // The post-increment shows the hint at the current index and then advances. For example,
        // with three hints and a count of 2, hint 2 is shown, the count becomes 3, and 3 % 3 == 0
        // resets it to 0.
        mVoiceHintText.setText(Html.fromHtml(getString(mVoiceHints[mVoiceHintCount++])));
        if (mVoiceHintCount % mVoiceHints.length == 0) {
            mVoiceHintCount = 0;
        }

        mHandler.postDelayed(mHideVoiceHintRunnable, VOICE_HINT_HIDE_INTERVAL_MILLIS);
    }

    private void hideVoiceHint() {
        mVoiceHintBubble.setVisibility(View.GONE);
    }

    /**
     * Builds the intents once; onClick launches them unchanged.
     */
    private void setUpIntents() {
        mMapsIntent = new Intent(Intent.ACTION_MAIN);
        mMapsIntent.setComponent(ComponentName.unflattenFromString(MAPS_COMPONENT));

        // Directions open in the maps activity through an http URI whose daddr parameter is empty.
        mNavigationIntent = new Intent(Intent.ACTION_VIEW);
        mNavigationIntent.setComponent(ComponentName.unflattenFromString(MAPS_COMPONENT));
        mNavigationIntent.setData(Uri.parse(NAVIGATION_URI));

        // Targets the navigation activity directly, used only when its service is already running.
        mAlreadyRunningNavigationIntent = new Intent(Intent.ACTION_VIEW);
        mAlreadyRunningNavigationIntent.setComponent(
                ComponentName.unflattenFromString(NAVIGATION_COMPONENT));
        mAlreadyRunningNavigationIntent.setData(Uri.parse(ALREADY_RUNNING_NAVIGATION_URI));

        mVoiceIntent = new Intent(RecognizerIntent.ACTION_WEB_SEARCH);
        // Extra flag passed to the voice search activity under the "car_dock" key.
        mVoiceIntent.putExtra(VOICE_SEARCH_CAR_DOCK_EXTRA, true);

        mHomeIntent = new Intent(Intent.ACTION_MAIN);
        mHomeIntent.addCategory(Intent.CATEGORY_HOME);

        mContactsIntent = new Intent(Intent.ACTION_VIEW);
        mContactsIntent.setData(ContactsContract.Contacts.CONTENT_URI);
    }

    @Override
    public void onClick(View v) {
        if (v == mMapsButton) {
            startActivity(mMapsIntent);
        } else if (v == mNavigationButton) {
            // An already-running navigation session is resumed rather than replaced; otherwise,
            // including when navigation is unavailable, the directions intent is launched.
            if (canHandleNavigation() && isNavigationRunning()) {
                startActivity(mAlreadyRunningNavigationIntent);
            } else {
                startActivity(mNavigationIntent);
            }
        } else if (v == mVoiceButton) {
            startActivity(mVoiceIntent);
        } else if (v == mHomeButton) {
            startActivity(mHomeIntent);
        } else if (v == mContactsButton) {
            startActivity(mContactsIntent);
        } else if (v == mSearchButton) {
            onSearchRequested();
        }
    }

    /**
     * Scans every running service, since Integer.MAX_VALUE puts no practical cap on the list,
     * looking for the navigation service's class name. It returns true on the first match and
     * false when there is no match or the query throws SecurityException, which is logged.
     */
    private boolean isNavigationRunning() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        try {
            List<ActivityManager.RunningServiceInfo> servicesInfo =
                    activityManager.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo serviceInfo : servicesInfo) {
                if (NAVIGATION_SERVICE_CLASS_NAME.equals(
                        serviceInfo.service.getClassName())) {
                    return true;
                }
            }
        } catch (SecurityException se) {
            // If we can't determine if navigation is running, we'll assume it isn't.
            Log.w(TAG, se);
        }
        return false;
    }

}
