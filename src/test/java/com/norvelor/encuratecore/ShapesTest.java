/*
 * Checks that StyledImageView and StyledPhotoView reshape the bitmap they are given according to
 * the style's imageShape. Round shapes keep the centre and make the corners transparent, "square"
 * crops the centre, and "rectangle" leaves the image whole.
 */
package com.norvelor.encuratecore;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.norvelor.encuratecore.models.StyleModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes setPixel, getPixel and drawing produce real pixel values.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapesTest extends AppTest
{
	// A 200x100 image: red left quarter, green middle half, blue right quarter
	private static Bitmap wideImage()
	{
		// Bands lie at x 0..49, 50..149 and 150..199. A centred 100-wide square therefore covers
		// only the green band.
		Bitmap image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		for(int x = 0; x < 200; x++)
			for(int y = 0; y < 100; y++)
				image.setPixel(x, y, x < 50 ? Color.RED : x < 150 ? Color.GREEN : Color.BLUE);
		return image;
	}

	private static Bitmap shown(ImageView view, String shape, Bitmap image) throws Exception
	{
		// The inner style is parsed from JSON such as {"imageShape": "oval"} and wrapped in an
		// outer StyleModel.
		StyleModel style = new StyleModel(null, false, new StyleModel(new JSONObject("{\"imageShape\": \"" + shape + "\"}")));
		if(view instanceof StyledImageView)
			((StyledImageView)view).setStyle(style);
		else
			((StyledPhotoView)view).setStyle(style);
		view.setImageBitmap(image);
		// The bitmap is read back from the drawable, since the view replaces the given bitmap with
		// its reshaped one.
		return ((BitmapDrawable)view.getDrawable()).getBitmap();
	}

	@Test
	public void shapesCropAndMaskTheBitmap() throws Exception
	{
		// Each view is reused across all four shapes, so each new style and bitmap must replace
		// the earlier result.
		for(ImageView view : new ImageView[]{new StyledImageView(context), new StyledPhotoView(context)})
		{
			for(String round : new String[]{"circle", "oval"})
			{
				Bitmap masked = shown(view, round, wideImage());
				assertEquals(0, Color.alpha(masked.getPixel(0, 0)));
				assertEquals(0, Color.alpha(masked.getPixel(masked.getWidth() - 1, masked.getHeight() - 1)));
				assertEquals(Color.GREEN, masked.getPixel(masked.getWidth() / 2, masked.getHeight() / 2));
			}

			Bitmap square = shown(view, "square", wideImage());
			// The shorter side is 100, so the crop spans x 50..149, and both its corners read
			// green.
			assertEquals(100, square.getWidth());
			assertEquals(100, square.getHeight());
			assertEquals(Color.GREEN, square.getPixel(0, 0));
			assertEquals(Color.GREEN, square.getPixel(99, 99));

			Bitmap rectangle = shown(view, "rectangle", wideImage());
			// Full width and the original red and blue corners show that no crop took place.
			assertEquals(200, rectangle.getWidth());
			assertEquals(Color.RED, rectangle.getPixel(0, 0));
			assertEquals(Color.BLUE, rectangle.getPixel(199, 99));
		}
	}
}
