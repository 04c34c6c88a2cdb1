/*
 * Text view drawn in the cached icon font. The one-argument constructor passes null attributes, so
 * both constructors set the typeface.
 */
package com.norvelor.encuratecore;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

// Icon glyph drawn in the "Font Awesome" font
public class IconView extends AppCompatTextView
{
	public IconView(Context context) { this(context, null); }

	public IconView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setTypeface(FontCache.getFont(context, "Font Awesome"));
	}
}
