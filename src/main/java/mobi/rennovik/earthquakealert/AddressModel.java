/*
 * Holds one place's address parts and coordinates as text for the city code to read and save. A
 * filled model comes from repeated setter calls: each call can only replace a part with a
 * non-empty value, so an empty part in a later call never clears an earlier one.
 */
package mobi.rennovik.earthquakealert;

/**
 * One geocoder result as locationCityHandler reads it. No getter returns null, and a setter keeps
 * the old value when given an empty string, as GoogleCityDataHandler's setters do.
 */
public class AddressModel {
	private String subLocality = "";
	private String locality = "";
	private String level_1 = "";
	private String level_2 = "";
	private String level_3 = "";
	private String country = "";
	/**
	 * The coordinates stay as text here, as the geocoder returns them; nothing in this class
	 * parses or checks them.
	 */
	private String lat = "";
	private String lon = "";

	public String getSubLocality() {
		return subLocality;
	}

	public void setSubLocality(String data) {
		// The check is on length, so an empty string is ignored. For example, setLocality("Osaka")
		// followed by setLocality("") leaves "Osaka".
		if (data.length() > 0) {
			subLocality = data;
		}
	}

	public String getLocality() {
		return locality;
	}

	public void setLocality(String data) {
		if (data.length() > 0) {
			locality = data;
		}
	}

	public String getLevel_1() {
		return level_1;
	}

	public void setLevel_1(String data) {
		if (data.length() > 0) {
			level_1 = data;
		}
	}

	public String getLevel_2() {
		return level_2;
	}

	public void setLevel_2(String data) {
		if (data.length() > 0) {
			level_2 = data;
		}
	}

	public String getLevel_3() {
		return level_3;
	}

	public void setLevel_3(String data) {
		if (data.length() > 0) {
			level_3 = data;
		}
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String data) {
		if (data.length() > 0) {
			country = data;
		}
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String data) {
		if (data.length() > 0) {
			lat = data;
		}
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String data) {
		if (data.length() > 0) {
			lon = data;
		}
	}
}
