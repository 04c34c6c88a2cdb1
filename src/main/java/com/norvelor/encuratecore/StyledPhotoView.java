/*
 * Shows images in a zoomable PhotoView after cutting them to the shape named by the current
 * StyleModel. setImageBitmap routes each accepted bitmap through the static mask, which
 * center-crops the square-family shapes and keeps only the pixels inside a drawn shape.
 * setImageBitmapWithoutMask bypasses the mask. Set the style before the bitmap, since mask reads
 * it at that moment.
 */
package com.norvelor.encuratecore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.norvelor.encuratecore.models.StyleModel;
import com.github.chrisbanes.photoview.PhotoView;

// PhotoView that masks its bitmap to the shape given by its style
@SuppressLint("AppCompatCustomView")
public class StyledPhotoView extends PhotoView
{
	protected StyleModel style = null;
	public StyledPhotoView(Context context) { this(context, null, 0); }
	public StyledPhotoView(Context context, @Nullable AttributeSet attrs) { this(context, attrs, 0); }
	public StyledPhotoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

	@Override
	public void setImageBitmap(Bitmap bitmap)
	{
		// A bitmap with no config is ignored, because mask needs that config to create the
		// destination bitmap.
		if(bitmap != null && bitmap.getConfig() != null)
			super.setImageBitmap(mask(bitmap, style));
	}

	/**
	 * Crops and masks the bitmap to the style's shape; StyledImageView masks the same way.
	 */
	public static Bitmap mask(Bitmap bitmap, StyleModel style)
	{
		// With no style, or a style with no shape, the image is treated as a plain rectangle.
		StyleModel.ImageShape shape = StyleModel.ImageShape.rectangle;
		if(style != null && style.getImageShape() != null)
			shape = style.getImageShape();

		// Set crop dimensions per shape
		int x=0, y=0, width, height;
		switch(shape)
		{
			case square:
			case roundedSquare:
			case circle:
				// Center-crop to a square
				if(bitmap.getWidth() > bitmap.getHeight())
				{
					width = bitmap.getHeight();
					height = width;
					// For a 400x300 bitmap, width and height become 300 and x is (400-300)/2 = 50,
					// so drawing at -50 below keeps the middle 300 columns.
					x = (bitmap.getWidth()-width)/2;
				}
				else
				{
					width = bitmap.getWidth();
					height = width;
					y = (bitmap.getHeight()-height)/2;
				}
				break;
			default:
				width = bitmap.getWidth();
				height = bitmap.getHeight();
				break;
		}

		// Create/prep destination bitmap and drawing canvas
		Bitmap destination = Bitmap.createBitmap(width, height, bitmap.getConfig());
		Canvas canvas = new Canvas(destination);
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		final RectF rect = new RectF(0, 0, width, height);

		// Draw mask to apply to source
		switch(shape)
		{
			case oval:
			case circle:
				canvas.drawOval(rect, paint);
				break;
			case roundedRectangle:
			case roundedSquare:
				// The corner radius is 10% of the larger side, applied to both axes: a 300x200
				// result gives 30 and 20, and 30 is used.
				float roundRadiusX = destination.getWidth()*0.1f;
				float roundRadiusY = destination.getHeight()*0.1f;
				if(roundRadiusX > roundRadiusY)
					canvas.drawRoundRect(rect, roundRadiusX, roundRadiusX, paint);
				else
					canvas.drawRoundRect(rect, roundRadiusY, roundRadiusY, paint);
				break;
			case rectangle:
			case square:
				canvas.drawRect(rect, paint);
				break;
		}

		// Set the transparency algorithm and draw the original bitmap
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, -x, -y, paint);
		return destination;
	}

	public void setImageBitmapWithoutMask(Bitmap bitmap) { super.setImageBitmap(bitmap); }

	public StyleModel getStyle() { return style; }
	public void setStyle(StyleModel style) { this.style = style; }
}
