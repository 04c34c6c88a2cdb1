/*
 * Job that downloads the live events on its own thread, parses the JSON array into event models
 * and replaces AppManager's list in one call.
 */
package com.norvelor.encuratecore.events;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import com.norvelor.encuratecore.AppManager;
import com.norvelor.encuratecore.models.EventModel;

import org.json.JSONArray;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

// Fetches the live events from the config's address off the main thread and hands them to AppManager
public class LiveEventsJobService extends JobService
{
	@Override
	public boolean onStartJob(JobParameters params)
	{
		new Thread(() ->
		{
			fetchLiveEvents();
			jobFinished(params, false);
		}).start();
		// True because the work continues on the thread, which ends the job through jobFinished
		// without asking for a retry.
		return true;
	}

	/**
	 * Returning true asks the scheduler to run the stopped job again later.
	 */
	@Override
	public boolean onStopJob(JobParameters params) { return true; }

	// A failed fetch keeps the events already held
	private void fetchLiveEvents()
	{
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection)new URL(AppManager.getApp().getLiveEventsAddress()).openConnection();
			// Allows ten seconds to connect and ten seconds to read.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			try(InputStream in = connection.getInputStream())
			{
				JSONArray json = new JSONArray(new String(AppManager.readAll(in), StandardCharsets.UTF_8));
				List<EventModel> events = new ArrayList<>();
				for(int i = 0; i < json.length(); i++)
					events.add(new EventModel(json.getJSONObject(i)));
				// Reached only when every element parsed, so any failure leaves the previous list
				// in place.
				AppManager.getInstance().setLiveEvents(events);
			}
		}
		catch(Exception e)
		{
			Log.e("LiveEvents", "Live events not fetched: " + e);
		}
		finally
		{
			if(connection != null)
				connection.disconnect();
		}
	}
}
