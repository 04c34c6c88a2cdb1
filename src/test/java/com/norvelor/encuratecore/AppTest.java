/*
 * Base for the Robolectric tests. Each test clears the AppManager singleton, sets Bluetooth, GPS
 * and permissions, and loads the app through the launcher before starting pages. Started
 * activities are read back as intents from the shadow application after the main looper idles, so
 * helpers that navigate must run that idle step before asserting.
 */
package com.norvelor.encuratecore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.norvelor.encuratecore.models.AppModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

// Shared set-up: a fresh AppManager each test, the device state, loading the app as the launcher does
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
	protected Application context;

	@Before
	public void freshApp()
	{
		// Clearing the static instance field by reflection stops state held by the singleton from
		// carrying over from one test to the next.
		ReflectionHelpers.setStaticField(AppManager.class, "instance", null);
		context = RuntimeEnvironment.getApplication();
	}

	protected void device(boolean bluetooth, boolean gps, String... granted)
	{
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetooth);
		shadowOf(context.getSystemService(LocationManager.class)).setLocationEnabled(gps);
		// Grants accumulate: calling again with no names does not revoke earlier grants, which is
		// why LaunchTest denies them explicitly.
		shadowOf(context).grantPermissions(granted);
	}

	// Starts the launcher activity and returns the page it routes to (not started)
	protected Intent launch()
	{
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Robolectric.buildActivity(NorvelorMainActivity.class, launcher).setup();
		// Once the looper is idle, the launcher's routing start is the next started activity.
		return nextStarted();
	}

	// The bundled config with some top-level values replaced
	protected void loadConfig(String changes) throws Exception
	{
		// The launcher runs first so that AppManager exists and its model can be swapped
		// afterwards; the intent it routes to is consumed here.
		launch();
		JSONObject config = new JSONObject(new String(AppManager.readAll(context.getAssets().open(AppManager.CONFIG_ASSET))));
		JSONObject replaced = new JSONObject(changes);
		for(java.util.Iterator<String> keys = replaced.keys(); keys.hasNext(); )
		{
			String key = keys.next();
			// Only top-level keys are replaced. A nested object is put whole, not merged.
			config.put(key, replaced.get(key));
		}
		// The private app field is set directly, bypassing the manager's own loading.
		ReflectionHelpers.setField(AppManager.getInstance(), "app", new AppModel(config));
	}

	protected <T extends Activity> T create(Class<T> page)
	{
		// Only onCreate runs, which is enough to catch pages that bail out before the app is
		// loaded.
		return Robolectric.buildActivity(page).create().get();
	}

	protected <T extends Activity> T start(Class<T> page, Intent intent)
	{
		return Robolectric.buildActivity(page, intent.setClass(context, page)).setup().get();
	}

	protected <T extends Activity> T start(Class<T> page)
	{
		return start(page, new Intent());
	}

	protected Intent nextStarted()
	{
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(context).getNextStartedActivity();
	}

	protected static String pageOf(Intent intent)
	{
		// A null intent, meaning nothing was started, maps to null so assertions can compare it.
		return intent == null ? null : intent.getComponent().getClassName();
	}
}
