package mobi.rennovik.earthquakealert;

/**
 * One earthquake as EarthquakeDataParse reads it from the feed; dateTime is epoch milliseconds and
 * isExpand keeps the open state of the event's list row.
 */
public class EarthquakeDataInfo {
	private String lat;
	private String lon;
	private String depth;
	private String region;
	private String magnitude;
	private long dateTime;
	private boolean isExpand;

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getDepth() {
		return depth;
	}

	public void setDepth(String depth) {
		this.depth = depth;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getMagnitude() {
		return magnitude;
	}

	public void setMagnitude(String magnitude) {
		this.magnitude = magnitude;
	}

	public long getDateTime() {
		return dateTime;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	public boolean isExpand() {
		return isExpand;
	}

	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}
}
