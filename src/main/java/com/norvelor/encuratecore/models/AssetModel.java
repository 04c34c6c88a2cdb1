package com.norvelor.encuratecore.models;

import org.json.JSONObject;

// A file bundled in the app's assets and its kind (image, video, ...)
public class AssetModel
{
	private final String file;
	private final String type;

	public AssetModel(JSONObject json)
	{
		file = json.optString("file");
		type = json.optString("type");
	}

	public String getFile() { return file; }
	public boolean isImage() { return "image".equals(type); }
}
