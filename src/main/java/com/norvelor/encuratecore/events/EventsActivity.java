/*
 * Builds the events page from the live events held in memory when it is created. Each event
 * becomes one inflated item with its name, date and HTML description, appended in list order.
 */
package com.norvelor.encuratecore.events;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.norvelor.encuratecore.AppManager;
import com.norvelor.encuratecore.BodyTextView;
import com.norvelor.encuratecore.NavbarActivity;
import com.norvelor.encuratecore.R;
import com.norvelor.encuratecore.TitleTextView;
import com.norvelor.encuratecore.models.EventModel;
import com.norvelor.encuratecore.models.StyleModel;

// Lists the live events AppManager holds, or a short message when there are none
public class EventsActivity extends NavbarActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Returns before inflating anything when the app had to be relaunched.
		if(restartUnloadedApp())
			return;

		setContentView(R.layout.events_act);
		// The app style comes first, then the detail style's non-null values on top.
		pageStyle = new StyleModel(app.getStyle(), false, app.getDetailStyle());

		LinearLayout list = findViewById(R.id.events_list);
		for(EventModel event : AppManager.getInstance().getLiveEvents())
		{
			View item = getLayoutInflater().inflate(R.layout.events_item, list, false);
			((TitleTextView)item.findViewById(R.id.events_item_name)).setText(event.getName());
			((BodyTextView)item.findViewById(R.id.events_item_date)).setText(event.getDate());
			((BodyTextView)item.findViewById(R.id.events_item_description)).setText(fromHtml(event.getDescription()));
			list.addView(item);
		}
		// The empty-list message stays visible only when no event was added.
		if(list.getChildCount() > 0)
			findViewById(R.id.events_none_txt).setVisibility(View.GONE);
		// Runs after the items are added, so they take the page colours too.
		applyStyles();
	}
}
