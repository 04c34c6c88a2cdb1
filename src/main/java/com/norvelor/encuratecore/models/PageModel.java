package com.norvelor.encuratecore.models;

import org.json.JSONObject;

// A page of HTML text with an image (help, info)
public class PageModel
{
	private final String textAbove;
	private final AssetModel imageAsset;

	public PageModel(JSONObject json)
	{
		textAbove = json.optString("textAbove", null);
		imageAsset = AppModel.asset(json, "imageAsset");
	}

	public String getTextAbove() { return textAbove; }
	public AssetModel getImageAsset() { return imageAsset; }
}
