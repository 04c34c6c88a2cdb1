package com.norvelor.encuratecore.models;

import android.graphics.Color;

import org.json.JSONObject;

// Colours and image shape of a page part; a null value is unset and leaves the view as it is
public class StyleModel
{
	public enum ImageShape { rectangle, square, roundedRectangle, roundedSquare, circle, oval }

	private Integer backgroundColor;
	private Integer foregroundColor;
	private Integer highlightColor;
	private ImageShape imageShape;

	public StyleModel(JSONObject json)
	{
		backgroundColor = color(json, "backgroundColor");
		foregroundColor = color(json, "foregroundColor");
		highlightColor = color(json, "highlightColor");
		if(json.has("imageShape"))
			imageShape = ImageShape.valueOf(json.optString("imageShape"));
	}

	/**
	 * Starts from base, then each override in turn: a later non-null value wins. Any argument may
	 * be null.
	 */
	public StyleModel(StyleModel base, boolean isHomePage, StyleModel... overrides)
	{
		merge(base);
		if(overrides != null)
			for(StyleModel style : overrides)
				merge(style);
	}

	private void merge(StyleModel style)
	{
		if(style == null)
			return;
		if(style.backgroundColor != null)
			backgroundColor = style.backgroundColor;
		if(style.foregroundColor != null)
			foregroundColor = style.foregroundColor;
		if(style.highlightColor != null)
			highlightColor = style.highlightColor;
		if(style.imageShape != null)
			imageShape = style.imageShape;
	}

	private static Integer color(JSONObject json, String name)
	{
		return json.has(name) ? Color.parseColor(json.optString(name)) : null;
	}

	public Integer getBackgroundColor() { return backgroundColor; }
	public Integer getForegroundColor() { return foregroundColor; }
	public Integer getHighlightColor() { return highlightColor; }
	public ImageShape getImageShape() { return imageShape; }
}
