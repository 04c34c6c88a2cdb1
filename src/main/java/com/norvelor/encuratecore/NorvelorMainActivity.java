package com.norvelor.encuratecore;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.norvelor.encuratecore.home.HomeActivity;
import com.norvelor.encuratecore.setup.SetupActivity;

import java.util.Locale;

// App entry-point: Shown while the app loads

public class NorvelorMainActivity extends AppCompatActivity
{
	public static final String APP_PREFS = "APP_PREFS";
	public static final String FIRST_LAUNCH = "FIRST_LAUNCH";

	// App initialization
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_act);

		// Do initialization work
		AppManager.getInstance().loadAppConfig(this);
	}

	@Override
	protected void attachBaseContext(Context base)
	{
		// Get the language and create an updated context object
		Resources res = base.getResources();
		// This runs before onCreate. The language code is read by name from the "app_language"
		// string resource, and this activity's resources then resolve in that locale.
		String currentLanguage = res.getString(res.getIdentifier("app_language", "string", base.getPackageName()));
		Locale locale = new Locale(currentLanguage);
		Configuration conf = new Configuration(res.getConfiguration());
		conf.setLocale(locale);
		base = base.createConfigurationContext(conf);
		super.attachBaseContext(base);
	}

	// Called when the application is done loading
	public void applicationLoadComplete()
	{
		// Check appManager for notifications/events activity
		boolean hasNotifications = AppManager.getInstance().hasNotifications();

		// Check preferences for first launch status
		Context context = getApplicationContext();
		SharedPreferences prefs = context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
		boolean isFirstLaunch = prefs.getBoolean(FIRST_LAUNCH, true);

		// Check if BluetoothOff
		boolean bluetoothOff = false;
		// The default adapter is null on devices without Bluetooth, which leaves bluetoothOff
		// false.
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		if(bluetooth != null && !bluetooth.isEnabled())
			bluetoothOff = true;

		// Check if Location services are on and Fine Location is accessible
		boolean needsLocation = false;
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Context applicationContext = getApplicationContext();
		// Below API M no runtime check is made, so needsLocation stays false.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
				ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				needsLocation = true;

		// Check if Background Location permissions are in place
		boolean needsBackgroundLocation = false;
		// Background location is checked only on Q and above, and only when the app has GPS.
		if(AppManager.getInstance().hasGPS() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)
			needsBackgroundLocation = true;

		// Launch in home page or initialization page based on app state
		Intent homePage = new Intent(getApplicationContext(), HomeActivity.class);
		// && binds tighter than ||, so a first launch always opens setup; later launches open
		// setup only when hasNotifications and Bluetooth, location or background location is
		// missing.
		if(isFirstLaunch || hasNotifications && (bluetoothOff || needsLocation || needsBackgroundLocation))
			homePage = new Intent(getApplicationContext(), SetupActivity.class);
		// The flag is cleared only after the destination is chosen, so the first launch still
		// routes to setup; apply() writes asynchronously.
		if(isFirstLaunch)
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(FIRST_LAUNCH, false);
			editor.apply();
		}

		// Check if we're supposed to show the events button; if so, schedule job
		if(AppManager.getApp().getAllowLiveEvents() && AppManager.getApp().getShowHomeEventsButton())
		{
			// 3 * 60 = 180 is passed as the job interval.
			AppManager.getInstance().scheduleLiveEventsUpdateJob(this, 3 * 60);
		}
		AppManager.getInstance().getLogger().appDidFinishLaunching(); // Log that the app is done loading
		startActivity(homePage); // Launch into the home page
		// Finishing removes the loading screen from the back stack.
		finish(); // Finish
	}
}
