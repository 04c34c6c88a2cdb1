/*
 * Drives the home page after a normal launch. Both the button and the icon of each tile open that
 * tile's page. The bundled config hides the help group and shows the events group. Missing device
 * requirements raise a dialog: its positive button keeps the user on home without registering
 * GPSManager, and its negative button opens setup and finishes home. With every requirement met,
 * the receiver is registered once, and Back must be pressed twice to finish.
 */
package com.norvelor.encuratecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norvelor.encuratecore.events.EventsActivity;
import com.norvelor.encuratecore.home.HomeActivity;
import com.norvelor.encuratecore.instructions.InfoActivity;
import com.norvelor.encuratecore.likes.LikesActivity;
import com.norvelor.encuratecore.locator.GPSManager;
import com.norvelor.encuratecore.maps.MapActivity;
import com.norvelor.encuratecore.setup.SetupActivity;
import com.norvelor.encuratecore.tours.TourSelectionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest
{
	private void everythingOn()
	{
		// Turns on Bluetooth, GPS and both location permissions, then launches to load the app.
		device(true, true, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		launch();
	}

	@Test
	public void tilesOpenTheirPagesAndConfigHidesHelp()
	{
		everythingOn();
		HomeActivity home = start(HomeActivity.class);
		int[][] tiles = {{R.id.home_tours_btn, R.id.home_tours_icon}, {R.id.home_map_btn, R.id.home_map_icon}, {R.id.home_info_btn, R.id.home_info_icon},
			{R.id.home_events_btn, R.id.home_events_icon}, {R.id.home_likes_btn, R.id.home_likes_icon}};
		Class<?>[] pages = {TourSelectionActivity.class, MapActivity.class, InfoActivity.class, EventsActivity.class, LikesActivity.class};
		// Both ids of each tile are clicked, ten clicks in all, and each click must start the page
		// at the same index.
		for(int i = 0; i < tiles.length; i++)
			for(int id : tiles[i])
			{
				assertTrue(home.findViewById(id).performClick());
				assertEquals(pages[i].getName(), pageOf(nextStarted()));
			}
		assertEquals(View.GONE, home.findViewById(R.id.home_help_group).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_events_group).getVisibility());
	}

	@Test
	public void unmetRequirementsWarnWithContinueOrSetup()
	{
		everythingOn();
		// Bluetooth goes off after loading; the permissions granted earlier stay granted.
		device(false, true);
		HomeActivity home = start(HomeActivity.class);
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNull(nextStarted());
		assertFalse(home.isFinishing());
		// Continuing without the requirements must not register the locator receiver.
		assertTrue(shadowOf(context).getRegisteredReceivers().stream().noneMatch(r -> r.broadcastReceiver instanceof GPSManager));

		// A second home page shows the dialog again, and this time the other button is taken.
		home = start(HomeActivity.class);
		((AlertDialog)ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(SetupActivity.class.getName(), pageOf(nextStarted()));
		assertTrue(home.isFinishing());
	}

	@Test
	public void metRequirementsStartTheLocatorAndBackTwiceExits()
	{
		everythingOn();
		HomeActivity home = start(HomeActivity.class);
		assertNull(ShadowDialog.getLatestDialog());
		// Exactly one receiver is expected; a second registration would receive each broadcast
		// twice.
		assertEquals(1, shadowOf(context).getRegisteredReceivers().stream().filter(r -> r.broadcastReceiver instanceof GPSManager).count());

		// The first Back only shows the toast and leaves the page open.
		home.onBackPressed();
		assertEquals("Press Back again to Exit Application.", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void homeStyleIsAppliedOnResume()
	{
		everythingOn();
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		// Pausing, stopping and resuming checks that the style is applied on resume, not only in
		// onCreate.
		controller.pause().stop().resume();
		ViewGroup root = (ViewGroup)((ViewGroup)controller.get().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(Color.parseColor("#E3F2FD"), ((ColorDrawable)root.getBackground()).getColor());
		assertEquals(Color.parseColor("#0D47A1"), ((TextView)controller.get().findViewById(R.id.home_map_btn)).getCurrentTextColor());
	}
}
