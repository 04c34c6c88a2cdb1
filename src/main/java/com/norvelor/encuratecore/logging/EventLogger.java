/*
 * Logs app and locator events at info level under one tag, one line per event. Numbers are
 * formatted with the English locale, so decimals always use a point.
 */
package com.norvelor.encuratecore.logging;

import android.util.Log;

import com.norvelor.encuratecore.models.GPSModel;

import java.util.Locale;

// Writes one log line per app event, naming the event and its values
public class EventLogger
{
	public static final String TAG = "EventLogger";

	public void appDidFinishLaunching()
	{
		Log.i(TAG, "appDidFinishLaunching");
	}

	public void locatorGPS(double latitude, double longitude, float accuracy)
	{
		// Six decimals for coordinates and one for accuracy.
		Log.i(TAG, String.format(Locale.ENGLISH, "locatorGPS lat=%.6f long=%.6f accuracy=%.1f", latitude, longitude, accuracy));
	}

	public void locatorGeoFenceEnter(GPSModel gps)
	{
		Log.i(TAG, "locatorGeoFenceEnter " + describe(gps));
	}

	public void locatorGeoFenceExit(GPSModel gps)
	{
		Log.i(TAG, "locatorGeoFenceExit " + describe(gps));
	}

	private static String describe(GPSModel gps)
	{
		// The area's locator id names the fence, and the radius is written with one decimal.
		return String.format(Locale.ENGLISH, "locator=%s lat=%.6f long=%.6f radius=%.1f", gps.getLocator().getId(), gps.getLatitude(), gps.getLongitude(), gps.getRadius());
	}
}
