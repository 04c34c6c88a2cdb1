/*
 * Exercises the broadcasts GPSManager handles: geofence enter and exit intents built with the
 * extras Play services uses, a location result, and an error intent. An enter sets both the
 * current locator and the active one. An exit for another locator leaves the current one alone. An
 * exit for the current locator clears it, while the active locator keeps the last one entered.
 * Effects are checked through entries under the EventLogger tag. The delegate test calls
 * AppManager directly, where setting a locator with the same id twice reports no change.
 */
package com.norvelor.encuratecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationResult;
import com.norvelor.encuratecore.home.HomeActivity;
import com.norvelor.encuratecore.locator.GPSManager;
import com.norvelor.encuratecore.logging.EventLogger;
import com.norvelor.encuratecore.models.LocatorModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class LocatorTest extends AppTest
{
	private void fence(int transition, String locatorId)
	{
		// The geofence is written to a parcel and marshalled to bytes, which is the form the
		// geofence list extra carries.
		Parcel parcel = Parcel.obtain();
		((Parcelable)new Geofence.Builder().setRequestId(locatorId).setCircularRegion(51.5, -0.12, 50)
			.setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(transition).build()).writeToParcel(parcel, 0);
		ArrayList<byte[]> fences = new ArrayList<>();
		fences.add(parcel.marshall());
		parcel.recycle();
		// The transition, geofence list and triggering location extras are the keys a geofencing
		// event is read from.
		send(new Intent(GPSManager.GEOFENCE_INTENT_ACTION)
			.putExtra("com.google.android.location.intent.extra.transition", transition)
			.putExtra("com.google.android.location.intent.extra.geofence_list", fences)
			.putExtra("com.google.android.location.intent.extra.triggering_location", new Location("gps")));
	}

	private void send(Intent intent)
	{
		// Setting the package keeps the broadcast inside the app, and nextStarted idles the looper
		// so the receiver runs before the asserts.
		context.sendBroadcast(intent.setPackage(context.getPackageName()));
		nextStarted();
	}

	private static List<String> logs()
	{
		List<String> logs = new ArrayList<>();
		ShadowLog.getLogsForTag(EventLogger.TAG).forEach(log -> logs.add(log.msg));
		return logs;
	}

	private static String active()
	{
		// activeLocator is private, so it is read by reflection.
		LocatorModel active = ReflectionHelpers.getField(AppManager.getInstance(), "activeLocator");
		return active == null ? null : active.getId();
	}

	@Test
	public void homeStartsGeofencesWhoseEventsSetAndClearTheCurrentLocator()
	{
		device(true, true, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		launch();
		// Starting home with every requirement met registers the receiver that these broadcasts
		// reach.
		start(HomeActivity.class);
		AppManager manager = AppManager.getInstance();

		fence(Geofence.GEOFENCE_TRANSITION_ENTER, "castle-gate");
		assertTrue(logs().get(logs().size() - 1).startsWith("locatorGeoFenceEnter locator=castle-gate lat=51.500700"));
		assertEquals("castle-gate", manager.getCurrentLocatorID());
		assertEquals("castle-gate", active());

		// A repeated enter for the same locator is logged again but leaves the current locator
		// unchanged.
		fence(Geofence.GEOFENCE_TRANSITION_ENTER, "castle-gate");
		assertEquals(2, logs().stream().filter(log -> log.startsWith("locatorGeoFenceEnter locator=castle-gate")).count());
		assertEquals("castle-gate", manager.getCurrentLocatorID());

		// An exit for a locator that is not current leaves castle-gate as the current locator.
		fence(Geofence.GEOFENCE_TRANSITION_EXIT, "museum-entrance");
		assertEquals(2, logs().stream().filter(log -> log.startsWith("locatorGeoFenceExit locator=museum-entrance")).count());
		assertEquals("castle-gate", manager.getCurrentLocatorID());

		fence(Geofence.GEOFENCE_TRANSITION_EXIT, "castle-gate");
		assertTrue(logs().get(logs().size() - 1).startsWith("locatorGeoFenceExit locator=castle-gate"));
		// The exit clears the current id, but the active locator still holds the last one entered.
		assertNull(manager.getCurrentLocatorID());
		assertEquals("castle-gate", active());

		Location fix = new Location("gps");
		fix.setLatitude(51.5014);
		fix.setLongitude(-0.1419);
		fix.setAccuracy(5);
		// The fix is wrapped in a LocationResult under the extra key that fused location results
		// use.
		send(new Intent(GPSManager.LOCATION_INTENT_ACTION).putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(List.of(fix))));
		// Coordinates are logged to six decimals and the accuracy as a float.
		assertEquals("locatorGPS lat=51.501400 long=-0.141900 accuracy=5.0", logs().get(logs().size() - 1));

		int count = logs().size();
		// An intent carrying only an error code logs nothing and leaves the state as it was.
		send(new Intent(GPSManager.GEOFENCE_INTENT_ACTION).putExtra("gms_error_code", 1000));
		assertEquals(count, logs().size());
		assertNull(manager.getCurrentLocatorID());
	}

	@Test
	public void delegateSwitchesBetweenLocators() throws Exception
	{
		LocatorModel gate = new LocatorModel(new JSONObject("{\"id\": \"castle-gate\"}"));
		LocatorModel museum = new LocatorModel(new JSONObject("{\"id\": \"museum-entrance\"}"));
		AppManager manager = AppManager.getInstance();
		assertTrue(manager.doesSetCurrentLocator(gate));
		// A separate model with the same id counts as the same locator, so the call reports false.
		assertFalse(manager.doesSetCurrentLocator(new LocatorModel(new JSONObject("{\"id\": \"castle-gate\"}"))));
		assertTrue(manager.doesSetCurrentLocator(museum));
		assertEquals("museum-entrance", manager.getCurrentLocatorID());
		// After clearing, the same locator can be set again.
		manager.clearCurrentLocator();
		assertTrue(manager.doesSetCurrentLocator(gate));
	}
}
