/*
 * Runs the home screen. onCreate sends the user back to NorvelorMainActivity until the app has
 * loaded, then hides the events, likes and help tiles that the configuration turns off. It either
 * warns about missing Bluetooth or location access or starts the locator service. handleNav maps
 * each tile's button or icon to its screen, and Back must be pressed twice to leave. The page
 * style is rebuilt on each resume, and it is dropped along with the heavy background image on each
 * stop.
 */
package com.norvelor.encuratecore.home;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.norvelor.encuratecore.AppManager;
import com.norvelor.encuratecore.NorvelorMainActivity;
import com.norvelor.encuratecore.R;
import com.norvelor.encuratecore.StyledActivity;
import com.norvelor.encuratecore.events.EventsActivity;
import com.norvelor.encuratecore.instructions.HelpActivity;
import com.norvelor.encuratecore.instructions.InfoActivity;
import com.norvelor.encuratecore.likes.LikesActivity;
import com.norvelor.encuratecore.maps.MapActivity;
import com.norvelor.encuratecore.models.StyleModel;
import com.norvelor.encuratecore.setup.SetupActivity;
import com.norvelor.encuratecore.tours.TourSelectionActivity;

public class HomeActivity extends StyledActivity
{
	/**
	 * Counts Back presses since the last reset; 0 means the next press only shows the exit hint.
	 */
	private int numBackAttempts = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// If app isn't loaded, return to main activity
		if(!AppManager.getInstance().appIsLoaded())
		{
			Intent intent = new Intent(getApplicationContext(), NorvelorMainActivity.class);
			startActivity(intent);
			finish();
			// Returning here skips setContentView and the configuration reads below, which need a
			// loaded app.
			return;
		}

		// Load the view
		setContentView(R.layout.home_act);

		// Hide the events tiles if configured
		boolean showEvents = AppManager.getApp().getShowHomeEventsButton();
		LinearLayout events = findViewById(R.id.home_events_group);
		// Tiles are only hidden here, never shown again, so a tile the layout starts as gone stays
		// gone.
		if(!showEvents && events.getVisibility() == View.VISIBLE)
			events.setVisibility(View.GONE);

		// Hide the likes tiles if configured
		boolean showLikes = AppManager.getApp().getShowHomeLikesButton();
		LinearLayout likes = findViewById(R.id.home_likes_group);
		if(!showLikes && likes.getVisibility() == View.VISIBLE)
			likes.setVisibility(View.GONE);

		// Hide the help tiles if configured
		boolean showHelp = AppManager.getApp().getShowHomeHelpButton();
		LinearLayout help = findViewById(R.id.home_help_group);
		if(!showHelp && help.getVisibility() == View.VISIBLE)
			help.setVisibility(View.GONE);

		BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// See if we need to enforce initial setup requirements
		boolean needsInitialSetup = AppManager.getInstance().hasNotifications() && ((bta != null && !bta.isEnabled()) ||
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
			ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED));
		// From Android Q on, missing background location also raises the dialog, but only when GPS
		// is in use, and whether or not notifications are.
		if(needsInitialSetup ||
			AppManager.getInstance().hasGPS() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
				ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(R.string.setup_warning_title);
			dialog.setMessage(R.string.setup_warning_msg);
			// Choosing to continue only logs and closes the dialog; the locator service is not
			// started in this onCreate, since that happens only in the else branch.
			dialog.setPositiveButton(R.string.setup_warning_positive, (dialogInterface, id) -> Log.d("SetupWarning", "User is deliberately using the app without bluetooth or location services!"));
			dialog.setNegativeButton(R.string.setup_warning_negative, (dialogInterface, id) ->
			{
				// Jump to first launch screen
				Intent setupLaunch = new Intent(getApplicationContext(), SetupActivity.class);
				startActivity(setupLaunch);
				// Finishing keeps this home screen off the back stack behind the setup screen.
				finish();
			});
			dialog.create().show();
		}
		else // Requirements are met: start background tasks
		{
			AppManager.getInstance().startLocatorService(getApplicationContext());
		}
	}

	public void handleNav(View view)
	{
		Intent nextPage = null;
		int id = view.getId();
		// Each tile has a button and an icon that lead to the same screen, so both ids are
		// accepted.
		if(id == R.id.home_tours_btn || id == R.id.home_tours_icon)
		{
			nextPage = new Intent(getApplicationContext(), TourSelectionActivity.class);
			nextPage.putExtra("new", TourSelectionActivity.class.toString());
		}
		else if(id == R.id.home_map_btn || id == R.id.home_map_icon)
		{
			nextPage = new Intent(getApplicationContext(), MapActivity.class);
			nextPage.putExtra("new", MapActivity.class.toString());
		}
		else if(id == R.id.home_info_btn || id == R.id.home_info_icon)
		{
			nextPage = new Intent(getApplicationContext(), InfoActivity.class);
			nextPage.putExtra("new", InfoActivity.class.toString());
		}
		else if(id == R.id.home_events_btn || id == R.id.home_events_icon)
		{
			nextPage = new Intent(getApplicationContext(), EventsActivity.class);
			nextPage.putExtra("new", EventsActivity.class.toString());
		}
		else if(id == R.id.home_likes_btn || id == R.id.home_likes_icon)
		{
			nextPage = new Intent(getApplicationContext(), LikesActivity.class);
			nextPage.putExtra("new", LikesActivity.class.toString());
		}
		else if(id == R.id.home_help_btn || id == R.id.home_help_icon)
		{
			nextPage = new Intent(getApplicationContext(), HelpActivity.class);
			nextPage.putExtra("new", HelpActivity.class.toString());
		}
		startActivity(nextPage);
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Arriving here again, for example through a navbar REORDER_TO_FRONT intent, restarts the
		// double-press exit sequence.
		numBackAttempts = 0; // Reset this count whenever a new intent arrives
	}

	@Override
	public void onBackPressed()
	{
		// The first press shows the hint and raises the count to 1; the second press reaches
		// super.onBackPressed and leaves the screen.
		if(numBackAttempts <= 0)
		{
			++numBackAttempts;
			Toast.makeText(getApplicationContext(), "Press Back again to Exit Application.", Toast.LENGTH_SHORT).show();
		}
		else
			super.onBackPressed();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Rebuilt on every resume from the app style and the home page style, because onStop
		// clears it.
		pageStyle = new StyleModel(app.getStyle(), true, new StyleModel[]{app.getHomePageStyle()});
		applyStyles();
	}

	@Override
	public void onStop()
	{
		pageStyle = null;

		// Remove (heavy) background images from memory
		ImageView homeBgImg = findViewById(R.id.home_bg_img);
		if(homeBgImg != null)
		{
			// Both calls clear the image, so this view stops holding the large background bitmap
			// while the screen is hidden.
			homeBgImg.setImageDrawable(null);
			homeBgImg.setImageBitmap(null);
		}

		super.onStop();
	}
}
