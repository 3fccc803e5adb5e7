package com.ralvovo.locations.plus;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoder, the host's part, which Robolectric leaves out by name: both look-ups give
 * the test's answer, and a null answer fails with an I/O error.
 */
@Implements(Geocoder.class)
public class ShadowDeviceGeocoder {
	static List<Address> answer;

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocationName(String name, int maxResults) throws IOException {
		return getFromLocation(0, 0, maxResults);
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		if (answer == null) {
			throw new IOException("offline");
		}
		return answer;
	}
}
