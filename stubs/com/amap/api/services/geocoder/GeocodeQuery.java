// Stand-in for the AMap search SDK (not served): a geocoding request, an address looked up within a city.
package com.amap.api.services.geocoder;

public class GeocodeQuery {

	private final String locationName;
	private final String city;

	public GeocodeQuery(String locationName, String city) {
		this.locationName = locationName;
		this.city = city;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getCity() {
		return city;
	}
}
