/*
 * Fills tours_list with one styled button per tour from the loaded app. Each button opens
 * PointOfInterestActivity with that tour's ids as a string array extra. The page returns early
 * when the app must be restarted, and it tints the navbar tours icon when the header style defines
 * a highlight colour.
 */
package com.norvelor.encuratecore.tours;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.norvelor.encuratecore.IconView;
import com.norvelor.encuratecore.NavbarActivity;
import com.norvelor.encuratecore.R;
import com.norvelor.encuratecore.StyledButton;
import com.norvelor.encuratecore.models.StyleModel;
import com.norvelor.encuratecore.models.TourModel;
import com.norvelor.encuratecore.pointsofinterest.PointOfInterestActivity;

// Lists the tours; a tap opens the tour's points of interest
public class TourSelectionActivity extends NavbarActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(restartUnloadedApp())
			return;

		setContentView(R.layout.tours_act);
		pageStyle = new StyleModel(app.getStyle(), false, app.getDetailStyle());

		IconView iconView = findViewById(R.id.navbar_tours_btn);
		// A null highlight leaves the icon with its layout colour.
		if(headerStyle.getHighlightColor() != null)
			iconView.setTextColor(headerStyle.getHighlightColor());

		LinearLayout list = findViewById(R.id.tours_list);
		for(TourModel tour : app.getTours())
		{
			StyledButton button = (StyledButton)getLayoutInflater().inflate(R.layout.tours_item, list, false);
			button.setText(tour.getName());
			button.setOnClickListener(view ->
			{
				Intent intent = new Intent(getApplicationContext(), PointOfInterestActivity.class);
				intent.putExtra("new", PointOfInterestActivity.class.toString());
				// The array is passed as it is; the points page skips any ids it cannot find.
				intent.putExtra(PointOfInterestActivity.POINT_OF_INTEREST_IDS, tour.getPointOfInterestIds());
				startActivity(intent);
			});
			list.addView(button);
		}
		applyStyles();
	}
}
