/*
 * Parses the config JSON once into flags, an optional live-events address, a map image, help and
 * info pages, and lists of points of interest, tours and locators kept in config order. Absent
 * keys give false, null or an empty list, which is how the no-argument constructor yields the
 * empty model. Styles stay as raw JSON. Each style getter builds a fresh StyleModel from it, or
 * returns null when the styles object or that key is missing.
 */
package com.norvelor.encuratecore.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

// The app as the bundled config describes it; the empty model (no config) has nothing set
public class AppModel
{
	/**
	 * Raw style objects by name. This may be null, which style() accepts.
	 */
	private final JSONObject styles;
	private final boolean allowLiveEvents;
	private final boolean showHomeEventsButton;
	private final boolean showHomeLikesButton;
	private final boolean showHomeHelpButton;
	private final String liveEventsAddress;
	private final AssetModel mapImage;
	private final PageModel helpPage;
	private final PageModel infoPage;
	private final List<PointOfInterestModel> pointsOfInterest = new ArrayList<>();
	private final List<TourModel> tours = new ArrayList<>();
	private final List<LocatorModel> locators = new ArrayList<>();

	public AppModel() { this(new JSONObject()); }

	public AppModel(JSONObject json)
	{
		styles = json.optJSONObject("styles");
		allowLiveEvents = json.optBoolean("allowLiveEvents");
		showHomeEventsButton = json.optBoolean("showHomeEventsButton");
		showHomeLikesButton = json.optBoolean("showHomeLikesButton");
		showHomeHelpButton = json.optBoolean("showHomeHelpButton");
		// The null fallback keeps a missing address null rather than an empty string.
		liveEventsAddress = json.optString("liveEventsAddress", null);
		mapImage = asset(json, "mapImage");
		// A page is built only when its key is present; otherwise it is null.
		helpPage = json.has("helpPage") ? new PageModel(json.optJSONObject("helpPage")) : null;
		infoPage = json.has("infoPage") ? new PageModel(json.optJSONObject("infoPage")) : null;
		JSONArray items = json.optJSONArray("pointsOfInterest");
		// A missing array skips the loop, and each element becomes one model in array order.
		for(int i = 0; items != null && i < items.length(); i++)
			pointsOfInterest.add(new PointOfInterestModel(items.optJSONObject(i)));
		items = json.optJSONArray("tours");
		for(int i = 0; items != null && i < items.length(); i++)
			tours.add(new TourModel(items.optJSONObject(i)));
		items = json.optJSONArray("locators");
		for(int i = 0; items != null && i < items.length(); i++)
			locators.add(new LocatorModel(items.optJSONObject(i)));
	}

	/**
	 * Shared by the model classes and returns null when the key is absent. The json argument
	 * itself must not be null.
	 */
	static AssetModel asset(JSONObject json, String name)
	{
		return json.has(name) ? new AssetModel(json.optJSONObject(name)) : null;
	}

	/**
	 * Unlike asset, this accepts a null json. Colours are parsed again on every call.
	 */
	static StyleModel style(JSONObject json, String name)
	{
		return json != null && json.has(name) ? new StyleModel(json.optJSONObject(name)) : null;
	}

	/**
	 * Each call returns a new object, so callers never share one instance.
	 */
	public StyleModel getStyle() { return style(styles, "app"); }
	public StyleModel getToolbarStyle() { return style(styles, "toolbar"); }
	public StyleModel getHomePageStyle() { return style(styles, "homePage"); }
	public StyleModel getInstructionsStyle() { return style(styles, "instructions"); }
	public StyleModel getFooterStyle() { return style(styles, "footer"); }
	public StyleModel getLikesPageStyle() { return style(styles, "likesPage"); }
	public StyleModel getLikesFooterStyle() { return style(styles, "likesFooter"); }
	public StyleModel getLikesItemStyle() { return style(styles, "likesItem"); }
	public StyleModel getGalleryStyle() { return style(styles, "gallery"); }
	public StyleModel getGalleryFooterStyle() { return style(styles, "galleryFooter"); }
	public StyleModel getDetailStyle() { return style(styles, "detail"); }
	public StyleModel getPointOfInterestFooterStyle() { return style(styles, "pointOfInterestFooter"); }

	public boolean getAllowLiveEvents() { return allowLiveEvents; }
	public boolean getShowHomeEventsButton() { return showHomeEventsButton; }
	public boolean getShowHomeLikesButton() { return showHomeLikesButton; }
	public boolean getShowHomeHelpButton() { return showHomeHelpButton; }
	public String getLiveEventsAddress() { return liveEventsAddress; }
	public AssetModel getMapImage() { return mapImage; }
	public PageModel getHelpPage() { return helpPage; }
	public PageModel getInfoPage() { return infoPage; }
	public List<PointOfInterestModel> getPointsOfInterest() { return pointsOfInterest; }
	public List<TourModel> getTours() { return tours; }
	public List<LocatorModel> getLocators() { return locators; }

	// null when no point has that id
	public PointOfInterestModel getPointOfInterest(String id)
	{
		// The first match in config order wins. Ids come from optString and are never null, so a
		// null id finds nothing.
		for(PointOfInterestModel poi : pointsOfInterest)
			if(poi.getId().equals(id))
				return poi;
		return null;
	}
}
