/*
 * Builds a tour from JSON, holding its name and the ordered point-of-interest ids it visits.
 */
package com.norvelor.encuratecore.models;

import org.json.JSONArray;
import org.json.JSONObject;

public class TourModel
{
	private final String name;
	private final String[] pointOfInterestIds;

	public TourModel(JSONObject json)
	{
		name = json.optString("name");
		JSONArray ids = json.optJSONArray("pointsOfInterest");
		// A missing or non-array pointsOfInterest key gives a zero-length array, so the loop never
		// touches the null ids.
		pointOfInterestIds = new String[ids == null ? 0 : ids.length()];
		for(int i = 0; i < pointOfInterestIds.length; i++)
			pointOfInterestIds[i] = ids.optString(i);
	}

	public String getName() { return name; }
	public String[] getPointOfInterestIds() { return pointOfInterestIds; }
}
