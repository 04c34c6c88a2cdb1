/*
 * Tests the live events job against a local HTTP server. The job takes its address from the
 * config, fetches the JSON array, and the events page then lists what it got. A second run against
 * a port with nothing listening must leave the earlier list in place. A failed fetch with no
 * stored events shows the empty message. Each job run is started directly and polled until the
 * shadow reports it finished.
 */
package com.norvelor.encuratecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvelor.encuratecore.events.EventsActivity;
import com.norvelor.encuratecore.events.LiveEventsJobService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

public class EventsTest extends AppTest
{
	private static final String EVENTS = "[{\"name\": \"Knights at the Gate\", \"date\": \"Saturday 10:00\", \"description\": \"A show of arms.\"},"
		+ "{\"name\": \"Garden Walk\", \"date\": \"Sunday 14:00\", \"description\": \"Through the roses.\"}]";

	private void runJob(int port) throws Exception
	{
		// Replacing the bundled address makes the job fetch from this test's port.
		loadConfig("{\"liveEventsAddress\": \"http://localhost:" + port + "/events.json\"}");
		LiveEventsJobService job = Robolectric.setupService(LiveEventsJobService.class);
		// A true return from onStartJob means the work continues in the background, hence the poll
		// below.
		assertTrue(job.onStartJob(null));
		// Polls every 20 ms for up to 20 s. The following assert fails the test if the job never
		// reported finishing.
		for(long end = System.currentTimeMillis() + 20000; !shadowOf(job).getIsJobFinished() && System.currentTimeMillis() < end; )
			Thread.sleep(20);
		assertTrue(shadowOf(job).getIsJobFinished());
	}

	private static int freePort() throws Exception
	{
		// Port 0 yields a free port, and closing the socket leaves nothing listening there, so a
		// fetch to it fails.
		try(ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}

	private LinearLayout eventsList()
	{
		return start(EventsActivity.class).findViewById(R.id.events_list);
	}

	@Test
	public void jobFetchesTheEventsThatThePageLists() throws Exception
	{
		// Port 0 lets the system choose; the real port is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/events.json", exchange ->
		{
			byte[] body = EVENTS.getBytes(StandardCharsets.UTF_8);
			// The length sent is the UTF-8 byte count, which is what the body write sends.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try
		{
			runJob(server.getAddress().getPort());
		}
		finally
		{
			// The server is stopped before the page is checked, so whatever is listed is what the
			// job obtained.
			server.stop(0);
		}
		LinearLayout list = eventsList();
		assertEquals(2, list.getChildCount());
		assertEquals("Garden Walk", ((TextView)list.getChildAt(1).findViewById(R.id.events_item_name)).getText().toString());
		assertEquals("Sunday 14:00", ((TextView)list.getChildAt(1).findViewById(R.id.events_item_date)).getText().toString());
		assertEquals(View.GONE, ((View)list.getParent()).findViewById(R.id.events_none_txt).getVisibility());

		// A failing second fetch must not wipe the two events already stored.
		runJob(freePort());
		assertEquals(2, eventsList().getChildCount());
	}

	@Test
	public void failedFetchWithNoEventsShowsTheMessage() throws Exception
	{
		runJob(freePort());
		LinearLayout list = eventsList();
		assertEquals(0, list.getChildCount());
		assertEquals(View.VISIBLE, ((View)list.getParent()).findViewById(R.id.events_none_txt).getVisibility());
	}
}
