package mobi.rennovik.earthquakealert;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EarthquakeDataParse {

	int dataSourceType = 0;
	ArrayList<EarthquakeDataInfo> earthquakeDataArrayList = new ArrayList<EarthquakeDataInfo>();
	
	public EarthquakeDataParse(int dataSource) {
		dataSourceType = dataSource;
	}
	
	public ArrayList<EarthquakeDataInfo> getEarthquakeDataHandler(String earthquakeData) {
		
		Log.d("data", earthquakeData);
		if (dataSourceType == 0) {
			try {
				earthquakeDataArrayList.clear();
				JSONObject earthquakeDataJsonObject = new JSONObject(earthquakeData);
				JSONArray earthquakeDataJsonArray = earthquakeDataJsonObject.getJSONArray("result");
				for (int i = 0; i < earthquakeDataJsonArray.length(); i++) {
					EarthquakeDataInfo earthquakeDataInfo = new EarthquakeDataInfo();
					JSONObject reusltJsonObject = earthquakeDataJsonArray.getJSONObject(i);
					if (reusltJsonObject.has("lat") && !reusltJsonObject.isNull("lat")) {
						earthquakeDataInfo.setLat(reusltJsonObject.getString("lat"));
					}
					if (reusltJsonObject.has("lon") && !reusltJsonObject.isNull("lon")) {
						earthquakeDataInfo.setLon(reusltJsonObject.getString("lon"));
					}
					if (reusltJsonObject.has("dateTime") && !reusltJsonObject.isNull("dateTime")) {
						earthquakeDataInfo.setDateTime(reusltJsonObject.getLong("dateTime"));;
					}
					if (reusltJsonObject.has("depth") && !reusltJsonObject.isNull("depth")) {
						earthquakeDataInfo.setDepth(reusltJsonObject.getString("depth"));;
					}
					if (reusltJsonObject.has("region") && !reusltJsonObject.isNull("region")) {
						earthquakeDataInfo.setRegion(reusltJsonObject.getString("region"));;
					}
					if (reusltJsonObject.has("mg") && !reusltJsonObject.isNull("mg")) {
						earthquakeDataInfo.setMagnitude(reusltJsonObject.getString("mg"));;
					}
					
					earthquakeDataArrayList.add(earthquakeDataInfo);
				}
			} catch (JSONException e) {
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
					JSONObject reusltJsonObject = earthquakeDataJsonArray.getJSONObject(i);
					if (reusltJsonObject.has("lat") && !reusltJsonObject.isNull("lat")) {
						earthquakeDataInfo.setLat(reusltJsonObject.getString("lat"));
					}
					if (reusltJsonObject.has("lon") && !reusltJsonObject.isNull("lon")) {
						earthquakeDataInfo.setLon(reusltJsonObject.getString("lon"));
					}
					if (reusltJsonObject.has("dateTime") && !reusltJsonObject.isNull("dateTime")) {
						earthquakeDataInfo.setDateTime(reusltJsonObject.getLong("dateTime"));
					}
					if (reusltJsonObject.has("depth") && !reusltJsonObject.isNull("depth")) {
						earthquakeDataInfo.setDepth(reusltJsonObject.getString("depth"));;
					}
					if (reusltJsonObject.has("regionEn") && !reusltJsonObject.isNull("regionEn")) {
						earthquakeDataInfo.setRegion(reusltJsonObject.getString("regionEn"));;
						System.out.print(reusltJsonObject.getString("regionEn"));
					}
					if (reusltJsonObject.has("mg") && !reusltJsonObject.isNull("mg")) {
						earthquakeDataInfo.setMagnitude(reusltJsonObject.getString("mg"));;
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
