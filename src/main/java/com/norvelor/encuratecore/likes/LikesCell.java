/*
 * Vertical cell built in code, with a styled photo above a title. setDimensions must come before
 * init, because init scales the point's image to the stored width. storeValues keeps the point
 * apart from the view so callers can read it back.
 */
package com.norvelor.encuratecore.likes;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.LinearLayout;

import com.norvelor.encuratecore.AppManager;
import com.norvelor.encuratecore.R;
import com.norvelor.encuratecore.StyledActivity;
import com.norvelor.encuratecore.StyledImageView;
import com.norvelor.encuratecore.TitleTextView;
import com.norvelor.encuratecore.models.PointOfInterestModel;
import com.norvelor.encuratecore.models.StyleModel;

// One liked point on the likes page: its photo above its name
public class LikesCell extends LinearLayout
{
	private final StyledImageView photo;
	private final TitleTextView name;
	private PointOfInterestModel pointOfInterest;
	private int width;

	public LikesCell(Context context)
	{
		super(context);
		setOrientation(VERTICAL);
		photo = new StyledImageView(context);
		name = new TitleTextView(context);
		addView(photo);
		addView(name);
	}

	public void setDimensions(int width)
	{
		this.width = width;
		photo.setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT));
		// Lets the photo's height follow the image's aspect at the fixed width.
		photo.setAdjustViewBounds(true);
	}

	// The default photo at the cell's width first, then the point's own image and name
	public void init(Context context, PointOfInterestModel poi, StyleModel style)
	{
		// Set before any bitmap, because the masking uses the style held at that moment.
		photo.setStyle(style);
		// The default drawable goes through setImageResource, which skips the masking override.
		// The point's image replaces it only when it loads.
		photo.setImageResource(R.drawable.likes_cell_default_photo);
		Bitmap image = poi.getImageAsset() == null ? null : AppManager.getInstance().getScaledImage(poi.getImageAsset(), width);
		if(image != null)
			photo.setImageBitmap(image);
		name.setText(poi.getFullName());
		// Applied last. The cell takes the background colour, the photo takes the style again and
		// the name takes the foreground colour.
		if(style != null)
			StyledActivity.applyStyleToView(context, this, style);
	}

	public void storeValues(PointOfInterestModel poi) { pointOfInterest = poi; }

	public PointOfInterestModel getPointOfInterest() { return pointOfInterest; }
}
