package com.norvelor.encuratecore.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

// A place the app notifies about, with the GPS areas that locate it
public class LocatorModel
{
	private final String id;
	private final List<GPSModel> gpsAreas = new ArrayList<>();

	public LocatorModel(JSONObject json)
	{
		id = json.optString("id");
		JSONArray areas = json.optJSONArray("gps");
		for(int i = 0; areas != null && i < areas.length(); i++)
			gpsAreas.add(new GPSModel(areas.optJSONObject(i), this));
	}

	public String getId() { return id; }
	public List<GPSModel> getGpsAreas() { return gpsAreas; }
}
