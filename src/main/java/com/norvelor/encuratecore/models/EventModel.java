/*
 * One live event parsed from an element of the fetched JSON array. A missing field becomes an
 * empty string, so the getters never return null.
 */
package com.norvelor.encuratecore.models;

import org.json.JSONObject;

// A live event, as the live-events address serves it
public class EventModel
{
	private final String name;
	private final String date;
	private final String description;

	public EventModel(JSONObject json)
	{
		name = json.optString("name");
		date = json.optString("date");
		description = json.optString("description");
	}

	public String getName() { return name; }
	public String getDate() { return date; }
	public String getDescription() { return description; }
}
