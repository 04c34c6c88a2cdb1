/*
 * Tests the launcher's routing. A first launch goes to setup even with everything on, and it
 * clears the first-launch flag. Later launches go home only when Bluetooth, GPS, fine location and
 * background location are all available. A config with no locators goes home with all of those
 * off. Two launches leave a single periodic live events job, and pages created before the app
 * loads send the user back to the launcher and finish.
 */
package com.norvelor.encuratecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;

import com.norvelor.encuratecore.home.HomeActivity;
import com.norvelor.encuratecore.instructions.HelpActivity;
import com.norvelor.encuratecore.likes.LikesActivity;
import com.norvelor.encuratecore.logging.EventLogger;
import com.norvelor.encuratecore.maps.MapActivity;
import com.norvelor.encuratecore.setup.SetupActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class LaunchTest extends AppTest
{
	private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};

	@Test
	public void firstLaunchOpensSetupThenLaterLaunchesRouteByWhatIsMissing()
	{
		device(true, true, LOCATION);
		assertEquals(SetupActivity.class.getName(), pageOf(launch()));
		// The flag defaults to true when absent, so reading false proves the launch wrote it.
		assertFalse(context.getSharedPreferences(NorvelorMainActivity.APP_PREFS, Context.MODE_PRIVATE).getBoolean(NorvelorMainActivity.FIRST_LAUNCH, true));
		assertTrue(ShadowLog.getLogsForTag(EventLogger.TAG).stream().anyMatch(log -> log.msg.contains("appDidFinishLaunching")));

		assertEquals(HomeActivity.class.getName(), pageOf(launch()));
		device(false, true);
		// Only Bluetooth is switched off; the permissions from the first call remain.
		assertEquals(SetupActivity.class.getName(), pageOf(launch()));
	}

	@Test
	public void laterLaunchNeedsGpsFineAndBackgroundLocation()
	{
		device(true, true, LOCATION);
		launch();
		device(true, false);
		assertEquals(SetupActivity.class.getName(), pageOf(launch()));
		device(true, true);
		// Each case removes one requirement, so missing any single one leads to setup.
		shadowOf(context).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		assertEquals(SetupActivity.class.getName(), pageOf(launch()));
		shadowOf(context).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(context).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		assertEquals(SetupActivity.class.getName(), pageOf(launch()));
	}

	@Test
	public void appWithoutLocatorsGoesHomeWithBluetoothAndLocationOff() throws Exception
	{
		device(false, false);
		loadConfig("{\"locators\": []}");
		// The launch inside loadConfig already consumed its own routed intent, so the next started
		// intent comes from this direct call on an unstarted activity.
		Robolectric.buildActivity(NorvelorMainActivity.class).get().applicationLoadComplete();
		assertEquals(HomeActivity.class.getName(), pageOf(nextStarted()));
	}

	@Test
	public void launchSchedulesOnePeriodicLiveEventsJob()
	{
		launch();
		launch();
		JobScheduler scheduler = context.getSystemService(JobScheduler.class);
		// The second launch must not add another pending job.
		assertEquals(1, scheduler.getAllPendingJobs().size());
		assertTrue(scheduler.getAllPendingJobs().get(0).isPeriodic());
		// 180 minutes in milliseconds: 180 × 60 × 1000 = 10,800,000.
		assertEquals(180 * 60 * 1000L, scheduler.getAllPendingJobs().get(0).getIntervalMillis());
	}

	@Test
	public void pageOpenedBeforeLoadingRestartsTheLauncher()
	{
		// No launch happens first, so none of these pages finds a loaded app.
		for(Class<? extends Activity> page : List.of(HelpActivity.class, LikesActivity.class, SetupActivity.class, HomeActivity.class, MapActivity.class))
		{
			Activity activity = create(page);
			assertEquals(NorvelorMainActivity.class.getName(), pageOf(nextStarted()));
			assertTrue(activity.isFinishing());
		}
	}
}
