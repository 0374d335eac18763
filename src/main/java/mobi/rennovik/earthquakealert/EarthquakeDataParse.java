/*
 * Turns a JSON reply of the form {"result": [...]} into a list of EarthquakeDataInfo, one entry
 * per array element. The data source given at construction picks the key for the region, and the
 * other keys are the same for every source. The parser keeps one list and returns it, and each
 * call clears and refills it.
 */
package mobi.rennovik.earthquakealert;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EarthquakeDataParse {

	/**
	 * Compared only with MainActivity.JMA; every other value takes the regionEn branch.
	 */
	int dataSourceType = 0;
	/**
	 * This list is returned to callers as is, so a later call on the same parser clears and
	 * refills the list an earlier caller holds.
	 */
	ArrayList<EarthquakeDataInfo> earthquakeDataArrayList = new ArrayList<EarthquakeDataInfo>();
	
	public EarthquakeDataParse(int dataSource) {
		dataSourceType = dataSource;
	}
	
	public ArrayList<EarthquakeDataInfo> getEarthquakeDataHandler(String earthquakeData) {
		
		Log.d("data", earthquakeData);
		if (dataSourceType == MainActivity.JMA) {
			try {
				// The list is cleared first, so input that is not valid JSON or has no result
				// array yields an empty list.
				earthquakeDataArrayList.clear();
				JSONObject earthquakeDataJsonObject = new JSONObject(earthquakeData);
				JSONArray earthquakeDataJsonArray = earthquakeDataJsonObject.getJSONArray("result");
				for (int i = 0; i < earthquakeDataJsonArray.length(); i++) {
					EarthquakeDataInfo earthquakeDataInfo = new EarthquakeDataInfo();
					JSONObject resultJsonObject = earthquakeDataJsonArray.getJSONObject(i);
					// A key that is missing or JSON null leaves that field unset.
					if (resultJsonObject.has("lat") && !resultJsonObject.isNull("lat")) {
						earthquakeDataInfo.setLat(resultJsonObject.getString("lat"));
					}
					if (resultJsonObject.has("lon") && !resultJsonObject.isNull("lon")) {
						earthquakeDataInfo.setLon(resultJsonObject.getString("lon"));
					}
					if (resultJsonObject.has("dateTime") && !resultJsonObject.isNull("dateTime")) {
						earthquakeDataInfo.setDateTime(resultJsonObject.getLong("dateTime"));
					}
					if (resultJsonObject.has("depth") && !resultJsonObject.isNull("depth")) {
						earthquakeDataInfo.setDepth(resultJsonObject.getString("depth"));
					}
					if (resultJsonObject.has("region") && !resultJsonObject.isNull("region")) {
						earthquakeDataInfo.setRegion(resultJsonObject.getString("region"));
					}
					if (resultJsonObject.has("mg") && !resultJsonObject.isNull("mg")) {
						earthquakeDataInfo.setMagnitude(resultJsonObject.getString("mg"));
					}
					
					// An element is added even when none of the keys is present.
					earthquakeDataArrayList.add(earthquakeDataInfo);
				}
			} catch (JSONException e) {
				// Parsing stops at the first error and keeps the earlier entries. For example, in
				// a three-element array whose second dateTime is "abc", getLong throws and the
				// list holds only the first entry.
				e.printStackTrace();
			}
		}
		else {
			try {
				earthquakeDataArrayList.clear();
				JSONObject earthquakeDataJsonObject = new JSONObject(earthquakeData);
				JSONArray earthquakeDataJsonArray = earthquakeDataJsonObject.getJSONArray("result");
				for (int i = 0; i < earthquakeDataJsonArray.length(); i++) {
					EarthquakeDataInfo earthquakeDataInfo = new EarthquakeDataInfo();
					JSONObject resultJsonObject = earthquakeDataJsonArray.getJSONObject(i);
					if (resultJsonObject.has("lat") && !resultJsonObject.isNull("lat")) {
						earthquakeDataInfo.setLat(resultJsonObject.getString("lat"));
					}
					if (resultJsonObject.has("lon") && !resultJsonObject.isNull("lon")) {
						earthquakeDataInfo.setLon(resultJsonObject.getString("lon"));
					}
					if (resultJsonObject.has("dateTime") && !resultJsonObject.isNull("dateTime")) {
						earthquakeDataInfo.setDateTime(resultJsonObject.getLong("dateTime"));
					}
					if (resultJsonObject.has("depth") && !resultJsonObject.isNull("depth")) {
						earthquakeDataInfo.setDepth(resultJsonObject.getString("depth"));
					}
					// The only difference from the JMA branch: the region is read from regionEn.
					if (resultJsonObject.has("regionEn") && !resultJsonObject.isNull("regionEn")) {
						earthquakeDataInfo.setRegion(resultJsonObject.getString("regionEn"));
						System.out.print(resultJsonObject.getString("regionEn"));
					}
					if (resultJsonObject.has("mg") && !resultJsonObject.isNull("mg")) {
						earthquakeDataInfo.setMagnitude(resultJsonObject.getString("mg"));
					}
					
					earthquakeDataArrayList.add(earthquakeDataInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return earthquakeDataArrayList;
	}
}
