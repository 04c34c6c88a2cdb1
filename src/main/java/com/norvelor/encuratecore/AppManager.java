/*
 * Keeps one shared instance that loads the bundled JSON config into an AppModel and then serves
 * assets, liked point ids, the live-events list and the GPS locator state. loadAppConfig must run
 * first, because it stores the application context that the image and preference calls use. It
 * also marks the app loaded, so pages stop relaunching the main activity. The periodic job fills
 * the live events through setLiveEvents. GPSManager reports fence changes back through the
 * LocatorDelegate methods, which keep the current and active locator.
 */
package com.norvelor.encuratecore;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.norvelor.encuratecore.events.LiveEventsJobService;
import com.norvelor.encuratecore.locator.GPSManager;
import com.norvelor.encuratecore.locator.LocatorDelegate;
import com.norvelor.encuratecore.logging.EventLogger;
import com.norvelor.encuratecore.models.AppModel;
import com.norvelor.encuratecore.models.AssetModel;
import com.norvelor.encuratecore.models.EventModel;
import com.norvelor.encuratecore.models.GPSModel;
import com.norvelor.encuratecore.models.LocatorModel;
import com.norvelor.encuratecore.models.PointOfInterestModel;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// Holds the app loaded from the bundled config, the likes, the live events and the current locator
public class AppManager implements LocatorDelegate
{
	public static final String CONFIG_ASSET = "app_config.json";
	public static final String LIKED_POINTS_OF_INTEREST = "LIKED_POINTS_OF_INTEREST";
	public static final int LIVE_EVENTS_JOB_ID = 1;

	/**
	 * Created lazily under the class lock by getInstance, so every caller shares this one object.
	 */
	private static AppManager instance;

	/**
	 * The empty model until loadAppConfig replaces it, so getApp never returns null.
	 */
	private AppModel app = new AppModel();
	private boolean loaded = false;
	/**
	 * The application context rather than the activity, so this long-lived object does not hold on
	 * to a finished activity.
	 */
	private Context context;
	private final EventLogger logger = new EventLogger();
	private GPSManager gpsManager;
	private LocatorModel currentLocator;
	private LocatorModel activeLocator;
	private List<EventModel> liveEvents = new ArrayList<>();

	public static synchronized AppManager getInstance()
	{
		if(instance == null)
			instance = new AppManager();
		return instance;
	}

	public static AppModel getApp() { return getInstance().app; }

	public void loadAppConfig(NorvelorMainActivity activity)
	{
		context = activity.getApplicationContext();
		// A failed read or parse throws instead of keeping the empty model, and
		// applicationLoadComplete is then never reached.
		try(InputStream in = context.getAssets().open(CONFIG_ASSET))
		{
			app = new AppModel(new JSONObject(new String(readAll(in), StandardCharsets.UTF_8)));
		}
		catch(Exception e)
		{
			throw new IllegalStateException("The bundled config " + CONFIG_ASSET + " can't be read", e);
		}
		// Set only after a successful parse. The activity is told last, once the model is already
		// in place.
		loaded = true;
		activity.applicationLoadComplete();
	}

	public static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// read returns -1 at the end of the stream, so chunks of up to 8192 bytes are copied until
		// then.
		for(int n; (n = in.read(buffer)) > 0; )
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	public boolean appIsLoaded() { return loaded; }

	/**
	 * True when the config lists at least one locator, even one with no GPS areas.
	 */
	public boolean hasNotifications() { return !app.getLocators().isEmpty(); }

	public boolean hasGPS() { return !getGPSModels().isEmpty(); }

	private ArrayList<GPSModel> getGPSModels()
	{
		ArrayList<GPSModel> areas = new ArrayList<>();
		for(LocatorModel locator : app.getLocators())
			areas.addAll(locator.getGpsAreas());
		return areas;
	}

	// null when the asset can't be read
	public Bitmap getImage(AssetModel asset)
	{
		try(InputStream in = context.getAssets().open(asset.getFile()))
		{
			return BitmapFactory.decodeStream(in);
		}
		catch(IOException e)
		{
			Log.e("AppManager", "No image " + asset.getFile(), e);
			return null;
		}
	}

	// The image scaled to the width, keeping its aspect; null when it can't be read
	public Bitmap getScaledImage(AssetModel asset, int width)
	{
		Bitmap image = getImage(asset);
		if(image == null)
			return null;
		// The height keeps the aspect in integer arithmetic. For example, an 800x600 image at
		// width 400 gives 600*400/800 = 300, rounded down when the division is inexact.
		return Bitmap.createScaledBitmap(image, width, image.getHeight() * width / image.getWidth(), true);
	}

	private SharedPreferences getPrefs()
	{
		return context.getSharedPreferences(NorvelorMainActivity.APP_PREFS, Context.MODE_PRIVATE);
	}

	// The ids of the liked points, as kept in the preferences (not to be changed in place)
	private Set<String> getLikedIds()
	{
		return getPrefs().getStringSet(LIKED_POINTS_OF_INTEREST, new HashSet<>());
	}

	// The liked points in config order
	public List<PointOfInterestModel> getLikedPointsOfInterests()
	{
		Set<String> ids = getLikedIds();
		List<PointOfInterestModel> liked = new ArrayList<>();
		for(PointOfInterestModel poi : app.getPointsOfInterest())
			if(ids.contains(poi.getId()))
				liked.add(poi);
		return liked;
	}

	public boolean isLiked(PointOfInterestModel poi)
	{
		return getLikedIds().contains(poi.getId());
	}

	public void setLiked(PointOfInterestModel poi, boolean liked)
	{
		// Copied because the set from getStringSet must not be changed in place. Adding an id
		// twice, or removing one that is absent, leaves the set as it was.
		Set<String> ids = new HashSet<>(getLikedIds());
		if(liked)
			ids.add(poi.getId());
		else
			ids.remove(poi.getId());
		// apply writes to disk in the background, but later reads in this process already see the
		// new set.
		getPrefs().edit().putStringSet(LIKED_POINTS_OF_INTEREST, ids).apply();
	}

	public List<EventModel> getLiveEvents() { return liveEvents; }

	public void setLiveEvents(List<EventModel> events) { liveEvents = events; }

	// Schedules the periodic live-events update; the interval is in minutes
	public void scheduleLiveEventsUpdateJob(Context context, int interval)
	{
		// The fixed id means scheduling again replaces the earlier job instead of adding a second
		// one. The interval becomes milliseconds, so 30 minutes gives 30*60*1000 = 1,800,000.
		JobInfo job = new JobInfo.Builder(LIVE_EVENTS_JOB_ID, new ComponentName(context, LiveEventsJobService.class))
			.setPeriodic(interval * 60 * 1000L)
			.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
			.build();
		context.getApplicationContext().getSystemService(JobScheduler.class).schedule(job);
	}

	// Starts watching every GPS area of the config, once
	public void startLocatorService(Context context)
	{
		// A manager that already exists keeps a second call from starting a second monitor, and
		// configs without GPS areas start nothing.
		if(gpsManager != null || !hasGPS())
			return;
		gpsManager = new GPSManager(context, this);
		gpsManager.startMonitoring(context, getGPSModels());
	}

	@Override
	public EventLogger getLogger() { return logger; }

	@Override
	public boolean doesSetCurrentLocator(LocatorModel locator)
	{
		// Compared by id, so a repeat event for the same locator, even from another of its areas,
		// is not a change.
		if(currentLocator != null && currentLocator.getId().equals(locator.getId()))
			return false;
		currentLocator = locator;
		return true;
	}

	@Override
	public boolean doesSetActiveLocator(LocatorModel locator)
	{
		// Always replaces the active locator and reports a change.
		activeLocator = locator;
		return true;
	}

	/**
	 * null until a locator is set, and null again after clearCurrentLocator.
	 */
	@Override
	public String getCurrentLocatorID() { return currentLocator == null ? null : currentLocator.getId(); }

	@Override
	public void clearCurrentLocator() { currentLocator = null; }
}
