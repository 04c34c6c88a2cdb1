/*
 * A point of interest read from its config object. The id, name and description default to empty
 * strings, and the image and gallery style to null.
 */
package com.norvelor.encuratecore.models;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointOfInterestModel
{
	private final String id;
	private final String fullName;
	private final String description;
	private final AssetModel imageAsset;
	private final GalleryItemModel[] gallery;
	private final StyleModel galleryStyle;

	public PointOfInterestModel(JSONObject json)
	{
		id = json.optString("id");
		fullName = json.optString("fullName");
		description = json.optString("description");
		imageAsset = AppModel.asset(json, "imageAsset");
		JSONArray items = json.optJSONArray("gallery");
		// A missing gallery gives an empty array, never null, and entries keep the array's order.
		gallery = new GalleryItemModel[items == null ? 0 : items.length()];
		for(int i = 0; i < gallery.length; i++)
			gallery[i] = new GalleryItemModel(items.optJSONObject(i));
		galleryStyle = AppModel.style(json, "galleryStyle");
	}

	public String getId() { return id; }
	public String getFullName() { return fullName; }
	public String getDescription() { return description; }
	public AssetModel getImageAsset() { return imageAsset; }
	public GalleryItemModel[] getGallery() { return gallery; }
	public StyleModel getGalleryStyle() { return galleryStyle; }
}
