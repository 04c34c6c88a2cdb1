/*
 * One gallery entry of a point of interest. The name and description default to empty strings, and
 * the image asset is null when absent.
 */
package com.norvelor.encuratecore.models;

import org.json.JSONObject;

public class GalleryItemModel
{
	private final String fullName;
	private final String description;
	private final AssetModel imageAsset;

	public GalleryItemModel(JSONObject json)
	{
		fullName = json.optString("fullName");
		description = json.optString("description");
		imageAsset = AppModel.asset(json, "imageAsset");
	}

	public String getFullName() { return fullName; }
	public String getDescription() { return description; }
	public AssetModel getImageAsset() { return imageAsset; }
}
