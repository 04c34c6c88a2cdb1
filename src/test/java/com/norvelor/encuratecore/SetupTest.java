/*
 * Drives the setup wizard under Robolectric. Each test sets the device state with device(...),
 * opens the wizard, then checks how many pages the pager adapter holds and what their controls do.
 * Every page lookup goes through page(), which makes that page current before its view is read.
 * The tests cover the intro texts, the progress dots, the next and home buttons, the Bluetooth
 * enable request and its result, the location permission requests, the settings screen, and the
 * page count shrinking as fewer things are left to set up.
 */
package com.norvelor.encuratecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norvelor.encuratecore.home.HomeActivity;
import com.norvelor.encuratecore.setup.SetupActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class SetupTest extends AppTest
{
	/**
	 * Both fields are set only by openSetup(), so each test calls it before using page() or touch
	 * helpers on the wizard.
	 */
	private SetupActivity setup;
	private ViewPager pager;

	private void openSetup()
	{
		launch();
		setup = start(SetupActivity.class);
		// The pager can only be looked up once start() has created the activity and its layout.
		pager = setup.findViewById(R.id.page_slider);
	}

	// The page at that index, made current
	private View page(int index)
	{
		// Without smooth scrolling the switch happens at once, so the page's fragment has its view
		// when requireView() runs below.
		pager.setCurrentItem(index, false);
		nextStarted();
		// requireView() throws IllegalStateException if the fragment has no view yet, which is why
		// the page is made current first.
		return ((FragmentPagerAdapter)setup.getPagerAdapter()).getItem(index).requireView();
	}

	private static void touch(View view)
	{
		// Only a down event is sent, at (1,1). The boxes under test react to it without a matching
		// up event, as the tests below rely on.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	@Test
	public void wizardWalksFourPagesWithDotsNextAndHome()
	{
		device(false, false);
		openSetup();
		// With device(false, false) and no permissions granted, all four pages are present.
		assertEquals(4, setup.getPagerAdapter().getCount());

		View intro1 = page(0);
		// The resource text holds tags that the view does not show, so they are stripped before
		// comparing. For example, "<b>Hi</b> there" becomes "Hi there".
		assertEquals(setup.getString(R.string.setup_intro_1).replaceAll("<[^>]*>", ""), ((TextView)intro1.findViewById(R.id.setup_description)).getText().toString());
		LinearLayout dots = intro1.findViewById(R.id.setup_dots_wrap);
		assertEquals(4, dots.getChildCount());
		// PorterDuffColorFilter equality compares the color and the mode. Here the dot for the
		// current page has one tint and the next dot has another.
		assertEquals(new PorterDuffColorFilter(Color.parseColor("#D84315"), PorterDuff.Mode.SRC_ATOP), filter(dots, 0));
		assertEquals(new PorterDuffColorFilter(Color.parseColor("#33691E"), PorterDuff.Mode.SRC_ATOP), filter(dots, 1));
		assertEquals(View.GONE, intro1.findViewById(R.id.setup_home_btn).getVisibility());

		intro1.findViewById(R.id.setup_next_btn).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(setup.getString(R.string.setup_intro_2), ((TextView)page(1).findViewById(R.id.setup_description)).getText().toString());
		page(1).findViewById(R.id.setup_next_btn).performClick();
		page(2).findViewById(R.id.setup_next_btn).performClick();
		View last = page(3);
		assertEquals(View.GONE, last.findViewById(R.id.setup_next_btn).getVisibility());
		last.findViewById(R.id.setup_home_btn).performClick();
		assertEquals(HomeActivity.class.getName(), pageOf(nextStarted()));
		// Starting home also finishes the wizard, so back does not return to it.
		assertTrue(setup.isFinishing());
	}

	private static ColorFilter filter(LinearLayout dots, int index)
	{
		return ((ImageView)dots.getChildAt(index)).getDrawable().getColorFilter();
	}

	@Test
	public void bluetoothBoxAsksToEnableAndOkTicksIt()
	{
		device(false, false);
		openSetup();
		CheckBox box = page(2).findViewById(R.id.setup_bluetooth_on_btn);
		touch(box);
		ShadowActivity.IntentForResult request = shadowOf(setup).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
		// Touching only sends the enable request; the box waits for the result.
		assertFalse(box.isChecked());
		shadowOf(setup).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		// A cancelled result leaves the box unticked, so a second touch must send the request
		// again.
		assertFalse(box.isChecked());
		touch(box);
		shadowOf(setup).receiveResult(shadowOf(setup).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertTrue(box.isChecked());
	}

	@Test
	public void locationBoxesAskForFineThenBackgroundLocationAndOpenSettings()
	{
		device(false, false);
		openSetup();
		View page = page(3);
		CheckBox fine = page.findViewById(R.id.setup_location_permission_btn);
		CheckBox background = page.findViewById(R.id.setup_background_location_on_btn);
		// The background box is shown but disabled until fine location is granted.
		assertEquals(View.VISIBLE, background.getVisibility());
		assertFalse(background.isEnabled());

		touch(fine);
		ShadowActivity.PermissionsRequest request = shadowOf(setup).getLastRequestedPermission();
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
		// The permission is granted on the shadow first, then the result is delivered by hand with
		// the request's own code.
		shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		setup.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		assertTrue(fine.isChecked());
		assertTrue(background.isEnabled());

		touch(background);
		assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION, shadowOf(setup).getLastRequestedPermission().requestedPermissions[0]);

		touch(page.findViewById(R.id.setup_location_on_btn));
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(setup).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void wizardHasOnlyIntroPagesWhenEverythingIsOn()
	{
		device(true, true, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		openSetup();
		// With both toggles on and both permissions granted, only the two intro pages remain.
		assertEquals(2, setup.getPagerAdapter().getCount());
	}

	@Test
	public void wizardAddsLocationPageForMissingBackgroundLocationOnly()
	{
		device(true, true, Manifest.permission.ACCESS_FINE_LOCATION);
		openSetup();
		assertEquals(3, setup.getPagerAdapter().getCount());
		// Page 2 is now the location page, and its fine-location box starts ticked because that
		// permission was granted.
		assertNull(page(2).findViewById(R.id.setup_bluetooth_on_btn));
		assertTrue(((CheckBox)page(2).findViewById(R.id.setup_location_permission_btn)).isChecked());
	}
}
