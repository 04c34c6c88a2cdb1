package com.norvelor.encuratecore.locator;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norvelor.encuratecore.logging.EventLogger;
import com.norvelor.encuratecore.models.GPSModel;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adds one geofence per GPSModel and requests location updates every 10 s. It also receives both
 * broadcast kinds, turning fence enter/exit into delegate calls and logging positions.
 */
public class GPSManager extends BroadcastReceiver implements OnFailureListener
{
    private final LocatorDelegate delegate;

    private final GeofencingClient geofencingClient;
    private final FusedLocationProviderClient fusedLocationProviderClient;

    /**
     * The receiver filter and both PendingIntents use these constants. setPackage and
     * RECEIVER_NOT_EXPORTED limit delivery to this app's package.
     */
    public static final String GEOFENCE_INTENT_ACTION = "quack";

    public static final String LOCATION_INTENT_ACTION = "where are we now";
    private EventLogger getLog()
    {
        return delegate.getLogger();
    }

    private ArrayList<GPSModel> gpsLocators = new ArrayList<>();

    public GPSManager(Context context, LocatorDelegate locator)
    {
        delegate = locator;

        geofencingClient = LocationServices.getGeofencingClient(context);

        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);

    }

    public void startMonitoring(Context context, ArrayList<GPSModel> gpsLocators)
    {
        // enterGeofence and exitGeofence look up fence ids in this list.
        this.gpsLocators = gpsLocators;

        // init the receiver to handle the events.
        IntentFilter filter = new IntentFilter();
        filter.addAction(LOCATION_INTENT_ACTION);
        filter.addAction(GEOFENCE_INTENT_ACTION);
        // Must happen before the requests below are issued, because their results arrive as
        // broadcasts to this receiver.
        ContextCompat.registerReceiver(context, this, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // init the request builder object
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        // loop through and add each gps locator as a geofence.
        for (GPSModel gps : gpsLocators)
        {
            // Locale.ENGLISH keeps a '.' decimal separator regardless of device locale.
            Log.i("GPS", String.format(Locale.ENGLISH,"Adding geofence Lat=%.4f Long=%.4f Radius=%f", gps.getLatitude(), gps.getLongitude(), (float)gps.getRadius()));
            // The request id is the locator id. Enter/exit handling matches fences back to
            // GPSModels by it, so locators sharing an id all match.
            Geofence gf = new Geofence.Builder()
                .setRequestId(gps.getLocator().getId()) // need this to cross ref with locator in Locator manager
                .setCircularRegion(gps.getLatitude(), gps.getLongitude(), (float)gps.getRadius())
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .setNotificationResponsiveness(0)
                .build();
            builder.addGeofence(gf);
        }

        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER); // When the geofence is added, there already might be be users inside and no transition 'enter' event will be triggered for them. This setting causes 'enter' events to be delivered if the device is already inside of new geofences when they are added: for example, when the phone gets turned on or the geofences are replaced.
        // we need to check that we have permission to location.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED)
        {
            // Without fine-location permission the receiver stays registered, but no geofences or
            // location updates are requested.
            return;
        }

        // Both PendingIntents use request code 0. They stay distinct only because their actions
        // differ. Both are mutable, because location services fill in their extras.
        geofencingClient
                .addGeofences(builder.build(), PendingIntent.getBroadcast(context, 0, new Intent(GEOFENCE_INTENT_ACTION).setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE))
        .addOnFailureListener(this);


        // now set up location updates.
        LocationRequest locationRequest = LocationRequest.create()
                .setInterval(10000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Fixes are requested every 10000 ms, that is 10 s, at high accuracy, and delivered as
        // LOCATION_INTENT_ACTION broadcasts.
        fusedLocationProviderClient.requestLocationUpdates(locationRequest,
                PendingIntent.getBroadcast(context, 0, new Intent(LOCATION_INTENT_ACTION).setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

    }

    @Override
    public void onFailure(@NonNull Exception e)
    {
        // Failures are only printed. Nothing retries adding the geofences.
        e.printStackTrace();
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (GEOFENCE_INTENT_ACTION.equals(intent.getAction()))
        {
            // handle the GeoFenceEvent
            GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
            // An errored event is logged by its status-code name and dropped.
            if (geofencingEvent.hasError())
            {
                String errorMessage = GeofenceStatusCodes
                        .getStatusCodeString(geofencingEvent.getErrorCode());
                Log.e("GPS-Error", errorMessage);
                return;
            }

            // Get the geofences that triggered the event
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

            // what we want to do depends on if it was an enter or exit event
            switch (geofencingEvent.getGeofenceTransition())
            {
                // Only ENTER and EXIT were requested. Any other transition value falls through the
                // switch unhandled.
                case Geofence.GEOFENCE_TRANSITION_ENTER:// then am entering a particular fence
                    for (Geofence fence : triggeringGeofences)
                    {
                        Log.i("GPS", String.format("Enter geofence id: %s", fence.getRequestId()));
                        enterGeofence(fence);
                    }
                    break;
                case Geofence.GEOFENCE_TRANSITION_EXIT://leaving the fence
                    for (Geofence fence : triggeringGeofences)
                    {
                        Log.i("GPS", String.format("Exit geofence id: %s", fence.getRequestId()));
                        exitGeofence(fence);
                    }
                    break;
            }
        }
        else if (LOCATION_INTENT_ACTION.equals(intent.getAction()))
        {
            if (LocationResult.hasResult(intent))
            {
                LocationResult lr = LocationResult.extractResult(intent);
                // A result can batch several fixes. Only the most recent is logged.
                Location location = lr.getLastLocation();
                Log.i("GPS", String.format("Lat: %.6f\tLong: %.6f", location.getLatitude(), location.getLongitude()));

                getLog().locatorGPS(location.getLatitude(), location.getLongitude(), location.getAccuracy());
            }
            else if(LocationAvailability.hasLocationAvailability(intent))
            {
                LocationAvailability la = LocationAvailability.extractLocationAvailability(intent);
                Log.i("GPS", la.isLocationAvailable() ? "Location Available :)" : "Location not available");
            }
        }
        else
        {
            Log.i("GPS",intent.getAction() == null ? "null intent action" : intent.getAction());
        }
    }

    /**
     * Logs every model matching the fence. The first one the delegate accepts as current is made
     * active and the search stops; declined matches keep the loop going.
     */
    private void enterGeofence(Geofence gf)
    {
        for (GPSModel gps : gpsLocators)
        {
            if (gps.getLocator().getId().equals(gf.getRequestId()))
            {
                // found the gps we entered. log it.
                getLog().locatorGeoFenceEnter(gps);

                // once the delegate takes this locator as the current one, make it active and stop looking
                if (delegate.doesSetCurrentLocator(gps.getLocator()))
                {
                    this.delegate.doesSetActiveLocator(gps.getLocator());
                    break;
                }
            }
        }
    }

    private void exitGeofence(Geofence gf)
    {
        for (GPSModel gps : gpsLocators)
        {
            if (gps.getLocator().getId().equals(gf.getRequestId()))
            {
                // we don't break out here because there may be multiple geofences and we don't know which one the users is already in
                // we're ether exiting all the fences or just one of them, so we can't break out on the 1st one.
                // found the gps we exited. log it.
                getLog().locatorGeoFenceExit(gps);
            }
        }

        // clear the current locator if it is the one we left
        String currentLocatorID = delegate.getCurrentLocatorID();
        // Leaving a fence clears the current locator only when it is that fence's locator. A null
        // current id is left alone.
        if(currentLocatorID != null && currentLocatorID.equals(gf.getRequestId()))
        {
            delegate.clearCurrentLocator();
        }
    }
}
