package com.ralvovo.locations.plus;

import java.io.Serializable;

/**
 * A picked place: its address line, its country and the point that the service sends as the mock
 * location. It travels between the screens, the service and the receivers as an intent extra.
 */
public class MockLocationData implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String cityProvince;
	private final String country;
	private final double latitude;
	private final double longitude;

	public MockLocationData(String cityProvince, String country, double latitude, double longitude) {
		this.cityProvince = cityProvince;
		this.country = country;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getCityProvince() {
		return cityProvince;
	}

	public String getCountry() {
		return country;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
