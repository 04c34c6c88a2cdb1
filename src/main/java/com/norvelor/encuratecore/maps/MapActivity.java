/*
 * Map page that shows the config's map image at full size, with no scaling, under the app style
 * alone, and highlights the navbar's map button.
 */
package com.norvelor.encuratecore.maps;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.norvelor.encuratecore.AppManager;
import com.norvelor.encuratecore.IconView;
import com.norvelor.encuratecore.NavbarActivity;
import com.norvelor.encuratecore.R;
import com.norvelor.encuratecore.StyledPhotoView;
import com.norvelor.encuratecore.models.StyleModel;

// The config's map image, zoomable
public class MapActivity extends NavbarActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(restartUnloadedApp())
			return;

		setContentView(R.layout.map_act);
		pageStyle = new StyleModel(app.getStyle(), false);

		IconView iconView = findViewById(R.id.navbar_map_btn);
		// headerStyle is read directly, so it has to be set by this point. A null highlight colour
		// leaves the button as it is.
		if(headerStyle.getHighlightColor() != null)
			iconView.setTextColor(headerStyle.getHighlightColor());

		StyledPhotoView map = findViewById(R.id.map_img);
		// No map image in the config, or one that can't be read, leaves the view as the layout
		// sets it.
		Bitmap image = app.getMapImage() == null ? null : AppManager.getInstance().getImage(app.getMapImage());
		if(image != null)
			map.setImageBitmapWithoutMask(image);
		applyStyles();
	}
}
