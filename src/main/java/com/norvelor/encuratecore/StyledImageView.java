package com.norvelor.encuratecore;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.norvelor.encuratecore.models.StyleModel;

// Image view that masks its bitmap to the shape given by its style, as StyledPhotoView does
public class StyledImageView extends AppCompatImageView
{
	protected StyleModel style = null;
	public StyledImageView(Context context) { super(context); }
	public StyledImageView(Context context, AttributeSet attrs) { super(context, attrs); }

	@Override
	public void setImageBitmap(Bitmap bitmap)
	{
		if(bitmap != null && bitmap.getConfig() != null)
			super.setImageBitmap(StyledPhotoView.mask(bitmap, style));
	}

	public StyleModel getStyle() { return style; }
	public void setStyle(StyleModel style) { this.style = style; }
}
