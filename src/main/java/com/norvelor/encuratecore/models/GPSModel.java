/*
 * Reads one circular area of a locator's config. A missing number becomes NaN through optDouble.
 */
package com.norvelor.encuratecore.models;

import org.json.JSONObject;

// A circular GPS area (metres) that locates its locator
public class GPSModel
{
	private final double latitude;
	private final double longitude;
	private final double radius;
	private final LocatorModel locator;

	public GPSModel(JSONObject json, LocatorModel locator)
	{
		latitude = json.optDouble("latitude");
		longitude = json.optDouble("longitude");
		radius = json.optDouble("radius");
		// Back-reference to the owning locator, which EventLogger reads to name the fence.
		this.locator = locator;
	}

	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
	public double getRadius() { return radius; }
	public LocatorModel getLocator() { return locator; }
}
