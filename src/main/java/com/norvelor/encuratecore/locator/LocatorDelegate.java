package com.norvelor.encuratecore.locator;

import com.norvelor.encuratecore.logging.EventLogger;
import com.norvelor.encuratecore.models.LocatorModel;

// What GPSManager hands its fence events to
public interface LocatorDelegate
{
	EventLogger getLogger();

	// false when the locator is already the current one
	boolean doesSetCurrentLocator(LocatorModel locator);

	boolean doesSetActiveLocator(LocatorModel locator);

	String getCurrentLocatorID();

	void clearCurrentLocator();
}
