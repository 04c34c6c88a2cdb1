/*
 * Runs the setup flow: it builds an ordered list of pages that depends on the current device
 * state, then hands the list to a ViewPager through a fragment adapter. Each page reads the
 * adapter's count through getPagerAdapter to draw its position dots and choose between the next
 * and home buttons. If the app has not been loaded, the activity hands off to the main activity
 * and builds nothing.
 */
package com.norvelor.encuratecore.setup;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norvelor.encuratecore.AppManager;
import com.norvelor.encuratecore.NorvelorMainActivity;
import com.norvelor.encuratecore.R;
import com.norvelor.encuratecore.StyledActivity;
import com.norvelor.encuratecore.home.HomeActivity;
import com.norvelor.encuratecore.models.StyleModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A Activity class that manages the setup workflow which
 * requires the given permissions and allows for confirmation
 * of consent questions.
 */
public class SetupActivity extends StyledActivity implements ComponentCallbacks2 {

    // region Members

    /* The pager widget, which handles animation and allows swiping horizontally to access previous
       and next wizard steps.*/
    private ViewPager pager;

    /* The pager adapter, which provides the pages to the view pager widget.*/
    private PagerAdapter pagerAdapter;

    // endregion

    // region Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ensure app started
        if(!AppManager.getInstance().appIsLoaded()) {
            // create app
            Intent mainIntent = new Intent(getApplicationContext(), NorvelorMainActivity.class);
            // The activity finishes and returns here, so no layout or pager is set up; the main
            // activity is started in its place.
            startActivity(mainIntent);
            finish();
            return;
        }

        // Inflate the layout for this activity
        setContentView(R.layout.setup_act);

        // Built before applyStyles runs at the end of onCreate.
        pageStyle = new StyleModel(app.getStyle(), false, app.getDetailStyle(), app.getInstructionsStyle());

        // Instantiate a ViewPager and a PagerAdapter.
        List<Fragment> fragments = new ArrayList<>();
        // Each page's index is the list size at the moment it is added, which keeps the index
        // equal to its pager position. For example, INTRO_1 gets 0, INTRO_2 gets 1, a Bluetooth
        // page gets 2, and a location page gets 3, or 2 if no Bluetooth page was added.
        fragments.add(BluetoothFragment.newInstance(fragments.size(), BluetoothFragment.INTRO_1_FRAGMENT));

        BluetoothAdapter bluetoothAdapter;
        // Without notifications the flow has only the first intro page, and that page then shows
        // no dots and no next button.
        if (AppManager.getInstance().hasNotifications()) {
            fragments.add(BluetoothFragment.newInstance(fragments.size(), BluetoothFragment.INTRO_2_FRAGMENT));

            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                // A Bluetooth page is added only when an adapter exists and is off.
                if (!bluetoothAdapter.isEnabled()) {
                    fragments.add(BluetoothFragment.newInstance(fragments.size(), BluetoothFragment.BLUETOOTH_FRAGMENT));
                }
            }

            // Account for GPS
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A location page is added when GPS is off or fine location is not granted. If
                // both are in place, one is added on API 29 and above only when the app uses GPS
                // and background location is not granted. Both cases use the same page type.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    fragments.add(BluetoothFragment.newInstance(fragments.size(), BluetoothFragment.LOCATION_FRAGMENT));
                } else if (AppManager.getInstance().hasGPS() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        fragments.add(BluetoothFragment.newInstance(fragments.size(), BluetoothFragment.LOCATION_FRAGMENT));
                    }
                }
            }
        }

        pager = findViewById(R.id.page_slider);
        pagerAdapter = new SetupActivity.PageSliderAdapter(getSupportFragmentManager(), fragments);
        // Pages built below this point read the adapter count, so the adapter is assigned before
        // the pager receives it.
        pager.setAdapter(pagerAdapter);

        // Apply styles
        applyStyles();
    }

    // endregion

    // region Public Methods
    public void continueToNext(View view) {
        // Moves forward one page from the one currently shown; the View argument lets it serve as
        // a click handler.
        int nextIndex = pager.getCurrentItem() + 1;
        pager.setCurrentItem(nextIndex);
    }

    public void continueToHome(View view) {
        // Finishing the activity means Back from the home screen does not return to setup.
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        startActivity(intent);
        finish();
    }

    public PagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    // endregion

    // region Classes

    /**
     * A pager adapter that supplies the given
     * fragments in sequence.
     */
    private static class PageSliderAdapter extends FragmentPagerAdapter {
        /**
         * The constructor swaps this for the caller's list, so the pages are exactly the ones the
         * activity built, in the same order.
         */
        private List<Fragment> fragments = new ArrayList<>();

        public PageSliderAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions map straight to list indexes, matching the index each page was created
            // with.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    // endregion
}
