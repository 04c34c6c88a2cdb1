/*
 * Keeps a static map from font name to Typeface, so each asset font is loaded on its first request
 * and reused for every later caller.
 */
package com.norvelor.encuratecore;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

// Loads each font from assets/fonts/<name>.ttf once
public class FontCache
{
	private static final HashMap<String, Typeface> fonts = new HashMap<>();

	public static Typeface getFont(Context context, String name)
	{
		Typeface font = fonts.get(name);
		if(font == null)
		{
			font = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
			fonts.put(name, font);
		}
		return font;
	}
}
