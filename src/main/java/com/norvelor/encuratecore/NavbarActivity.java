/*
 * Builds the custom toolbar shared by the screens that extend this class. onCreate inflates the
 * navbar layout and gives each child icon a click listener that opens the matching screen. It then
 * styles the bar through applyStyleToNav and installs it as the action bar's custom view.
 * Subclasses may override decorateMapIntent to add to the map intent before that screen starts.
 */
package com.norvelor.encuratecore;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.norvelor.encuratecore.home.HomeActivity;
import com.norvelor.encuratecore.instructions.HelpActivity;
import com.norvelor.encuratecore.likes.LikesActivity;
import com.norvelor.encuratecore.maps.MapActivity;
import com.norvelor.encuratecore.models.StyleModel;
import com.norvelor.encuratecore.tours.TourSelectionActivity;

// Base activity containing toolbar navigation elements
public class NavbarActivity extends StyledActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Set the header style to the toolbar style
		headerStyle = new StyleModel(app.getStyle(), false, new StyleModel[]{app.getToolbarStyle()});

		// Create the view for the toolbar (navbar) by directly inflating it from xml
		ActionBar actionBar = getSupportActionBar();
		// The navbar needs a support action bar; without one, no navbar is created and only a
		// debug line is logged.
		if(actionBar != null)
		{
			LinearLayout navbar = (LinearLayout)getLayoutInflater().inflate(R.layout.navbar, null);

			// Set click listeners (home, map, tours, likes, help)
			int numNavbarItems = navbar.getChildCount();
			for(int i=0; i<numNavbarItems; i++)
			{
				// Every direct child of the navbar layout is cast to IconView, so a child of any
				// other type would throw a ClassCastException here.
				IconView item = (IconView)navbar.getChildAt(i);
				item.setOnClickListener(view ->
				{
					// Determine the appropriate Intent
					Intent intent = null;
					int id = view.getId();
					// Each branch needs both the button id and a target that differs from the
					// hosting screen. Tapping Home while the view's context is a HomeActivity
					// matches no branch, builds no intent, and falls through to the debug log
					// below.
					if(id == R.id.navbar_home_btn && view.getContext().getClass() != HomeActivity.class)
					{
						intent = new Intent(getApplicationContext(), HomeActivity.class);
						// The "new" extra holds the class's toString(), e.g. "class
						// com.norvelor.encuratecore.home.HomeActivity".
						intent.putExtra("new", HomeActivity.class.toString());
						// REORDER_TO_FRONT brings an existing instance of the target in the task
						// forward instead of stacking a copy, and that instance receives the
						// intent through onNewIntent.
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					}
					else if(id == R.id.navbar_map_btn && view.getContext().getClass() != MapActivity.class)
					{
						intent = new Intent(getApplicationContext(), MapActivity.class);
						intent.putExtra("new", MapActivity.class.toString());
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						// The hook runs after the flag and extra are set, so an override sees the
						// finished intent and can add to it.
						decorateMapIntent(intent);
					}
					else if(id == R.id.navbar_tours_btn && view.getContext().getClass() != TourSelectionActivity.class)
					{
						intent = new Intent(getApplicationContext(), TourSelectionActivity.class);
						intent.putExtra("new", TourSelectionActivity.class.toString());
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					}
					else if(id == R.id.navbar_likes_btn && view.getContext().getClass() != LikesActivity.class)
					{
						intent = new Intent(getApplicationContext(), LikesActivity.class);
						intent.putExtra("new", LikesActivity.class.toString());
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					}
					else if(id == R.id.navbar_help_btn && view.getContext().getClass() != HelpActivity.class)
					{
						intent = new Intent(getApplicationContext(), HelpActivity.class);
						intent.putExtra("new", HelpActivity.class.toString());
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					}
					else
						Log.d("ToolbarAct", "You clicked on something that didn't match any id!");

					// Launch if a valid request
					if(intent != null)
						startActivity(intent);
				});
			}

			// Show our custom toolbar
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			applyStyleToNav(navbar, headerStyle);
			actionBar.setCustomView(navbar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
			// The navbar was inflated with no root, so it has a parent only after setCustomView
			// attaches it; this cast assumes that parent is the Toolbar.
			Toolbar parent = (Toolbar)navbar.getParent();
			// Zeroing the toolbar's content insets lets the MATCH_PARENT navbar reach both edges.
			parent.setContentInsetsAbsolute(0,0);
			actionBar.show();
		}
		else
			Log.d("ToolbarAct", "Alright so what is even happening here then...?");
	}

	/**
	 * Empty by default; the map button's intent passes through here so subclasses can customise
	 * it.
	 */
	protected void decorateMapIntent(Intent intent) { }

	/**
	 * Walks the view tree depth first. A LinearLayout takes the style's background colour, when
	 * set, and recurses into each child. StyledButton and IconView leaves take the foreground
	 * colour as their text colour and a transparent background, so the bar colour shows through.
	 * Other view types are left unchanged.
	 */
	private void applyStyleToNav(View view, StyleModel style)
	{
		if(view instanceof LinearLayout)
		{
			if(style.getBackgroundColor() != null)
				view.setBackgroundColor(style.getBackgroundColor());
			// Style all children
			int numItems = ((LinearLayout)view).getChildCount();
			for(int i=0; i<numItems; i++)
			{
				View child = ((ViewGroup)view).getChildAt(i);
				applyStyleToNav(child, style);
			}
		}
		else if(view instanceof StyledButton)
		{
			if(style.getForegroundColor() != null)
				((StyledButton)view).setTextColor(style.getForegroundColor());
			view.setBackgroundColor(Color.TRANSPARENT);
		}
		else if(view instanceof IconView)
		{
			if(style.getForegroundColor() != null)
				((IconView)view).setTextColor(style.getForegroundColor());
			view.setBackgroundColor(Color.TRANSPARENT);
		}
	}
}
