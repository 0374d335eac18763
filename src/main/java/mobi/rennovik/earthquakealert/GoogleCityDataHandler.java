/*
 * Loads a list of addresses from an XML file in the app's private storage and turns them into
 * display strings and coordinates for a city picker. The two-argument constructor parses the file
 * at once into addressList through a SAX handler. prepareDataForSearchCityList then walks that
 * list and fills four parallel lists, one entry per address, while loadChooseCityData copies one
 * chosen address into the single-city fields. Instances made with the no-argument constructor
 * carry only those fields, filled through the setters, plus the id and the selection flag.
 */
package mobi.rennovik.earthquakealert;

import android.content.Context;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Data model of city detail, parsed from a local XML file.
 */
public class GoogleCityDataHandler {
	private String path;
	private Context mContext;
	private String subLocality ="";
	private String locality ="";
	private String country ="";
	private String lat="";
	private String lon="";
	
	private long id = 0;
	
	private boolean isSelected;
	
	/**
	 * prepareDataForSearchCityList appends to this list and to nameDetailList, latList and lonList
	 * once per address, so entry k of each belongs to address k.
	 */
	private ArrayList<String> nameList = new ArrayList<String>();
	private ArrayList<String> nameDetailList =  new ArrayList<String>();
	/**
	 * Stays null until a parse succeeds; a missing file leaves it null.
	 */
	private ArrayList<AddressModel> addressList = null;
	private ArrayList<String> latList =  new ArrayList<String>();
	private ArrayList<String> lonList =  new ArrayList<String>();
	
	public GoogleCityDataHandler(){
		
	}
	
	public GoogleCityDataHandler(Context context, String filepath)
	{
		path = filepath;
		mContext = context;
		parseCityData();
	}
	
	/**
	 * Returns true only when the whole file parsed. Any other failure leaves addressList unchanged
	 * and prints the cause, except a missing file, which is silent.
	 */
	private boolean parseCityData(){
		boolean isSucceed = false;
		Reader reader = null;
		try {
            
            reader = new InputStreamReader(mContext.openFileInput(path),  
                    "UTF-8"); 
            InputSource is = new InputSource(reader);  
            
            SAXParserFactory spf = SAXParserFactory.newInstance(); 
            spf.setNamespaceAware(true); // fills localName, which locationCityHandler matches on
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader(); 
            
            locationCityHandler cityHandler = new locationCityHandler();
            xr.setContentHandler(cityHandler);
            
            xr.parse(is);
            
            addressList = cityHandler.addressArrayList;             
            
            isSucceed = true;
        } catch (FileNotFoundException e) {
            // a missing local file is not an error
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close(); // also when parsing throws
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
		
		return isSucceed;
	}
	
	/**
	 * Returns false without touching the lists when nothing was parsed. The lists are never
	 * cleared, so a second call appends a second copy of every entry.
	 */
	public boolean prepareDataForSearchCityList()
	{
		boolean result = false;
		if(addressList != null){
			for(int j = 0; j < addressList.size(); j++){
				AddressModel addressModel = addressList.get(j);
				// The parts run from the smallest area to the largest; the country is kept apart
				// as the last part of the detail line.
				String[] addressChooser = {addressModel.getSubLocality(), addressModel.getLocality(),
						addressModel.getLevel_3(), addressModel.getLevel_2(), addressModel.getLevel_1()};
				
				String smallOne = "";
				String middleOne = "";
				String bigOne = addressModel.getCountry();
				int smallIndex = 0;
				
				// Takes the first non-empty, non-numeric part as the name; smallIndex marks where
				// the search for a larger part may start.
				for(int i= 0; i <= 4; i++){
					if(addressChooser[i].length() > 0 && isNumeric(addressChooser[i]) == false)
					{
						smallOne = addressChooser[i];
						smallIndex = i+1;
						break;
					} 
				}
				
				// Searches downward from the largest level, so the detail uses the broadest region
				// that differs from the name. Example: parts {"", "Tokyo", "", "", "Tokyo"} with
				// country "Japan" give smallOne "Tokyo" at index 1; index 4 equals it after
				// trimming and indexes 3 and 2 are empty, so middleOne stays empty and the entry
				// becomes "Tokyo" with detail "Japan".
				for(int i= 4; i >= smallIndex; i--){
					if((addressChooser[i].length() > 0) && (isNumeric(addressChooser[i]) == false)
							&& TextUtils.equals(smallOne.trim(), addressChooser[i].trim()) == false)
					{
						middleOne = addressChooser[i];
						break;
					} 
				}				
				
				if(smallOne.length() > 0){
					if(middleOne.length() > 0){
						addNameList(smallOne);
						addNameDetailList(middleOne+","+bigOne);
					}
					else
					{
						addNameList(smallOne);
						addNameDetailList(bigOne);
					}
				}
				else if(middleOne.length() > 0){
					addNameList(middleOne);
					addNameDetailList(bigOne);
				}
				else
				{
					addNameList(bigOne);
					addNameDetailList(bigOne);
				}

				addLatList(addressModel.getLat());
				addLonList(addressModel.getLon());
			}
			
			result = true;
		}
		
		return result;
	}
	
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	


	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * position indexes addressList, so it must be an index that was valid for the lists built by
	 * prepareDataForSearchCityList. If nothing has been parsed yet, the file is read again first.
	 */
	public void loadChooseCityData(int position) {
		if(addressList == null){
			parseCityData();
		}
		AddressModel addressModel = addressList.get(position);
		
		this.setLat(addressModel.getLat());
		this.setLon(addressModel.getLon());
		// Assigned directly, so an empty country here replaces any earlier value, which setCountry
		// would not do.
		country = addressModel.getCountry();
		
		
		String[] addressChooser = {addressModel.getSubLocality(), addressModel.getLocality(),
				addressModel.getLevel_3(), addressModel.getLevel_2(), 
				addressModel.getLevel_1(), addressModel.getCountry()};
		
		String smallOne = "";
		String bigOne = "";
		int smallIndex = 0;
		
		for(int i= 0; i <= 4; i++){
			if(addressChooser[i].length() > 0 && isNumeric(addressChooser[i]) == false)
			{
				smallOne = addressChooser[i];
				smallIndex = i+1;
				break;
			} 
		}
		
		// Unlike the search list, this scans upward from just above smallOne and may reach the
		// country at index 5, so the locality is the nearest larger area that differs. Example:
		// {"Shibuya", "Tokyo", "", "", "Tokyo", "Japan"} gives subLocality "Shibuya" and locality
		// "Tokyo".
		for (int i = smallIndex; i <= 5; i++) {
			if ((addressChooser[i].length() > 0)
					&& (isNumeric(addressChooser[i]) == false)
					&& TextUtils.equals(smallOne.trim(), addressChooser[i]
							.trim()) == false) {
				bigOne = addressChooser[i];
				break;
			}
		}
		
		if(smallOne.length() > 0){
			if(bigOne.length() > 0){
				this.setSubLocality(smallOne);
				this.setLocality(bigOne);
				this.setCountry(country);
			}
			else
			{
				this.setSubLocality(smallOne);
				this.setLocality(smallOne);
				this.setCountry(country);
			}
		}
		else if(bigOne.length() > 0){
			this.setSubLocality(bigOne);
			this.setLocality(bigOne);
			this.setCountry(country);
		}
		else
		{
			this.setSubLocality(country);
			this.setLocality(country);
			this.setCountry(country);
		}
	}
	
	/**
	 * Each setter ignores an empty string and keeps the previous value.
	 */
	public void setLat(String data){
		if(data.length() > 0){
			lat =  data;
		}
	}
	
	public String getLat(){
		
		return (lat.length() > 0) ? lat : "";
	}	
	
	public void setLon(String data){
		if(data.length() > 0){
			lon = data;
		}		
	}
	
	public String getLon(){
		
		return (lon.length() > 0) ? lon : "";
	}	
	
	public void setSubLocality(String data)
	{
		if(data.length() > 0 ){
			subLocality = data;
		}
	}
	
	public String getSubLocality()
	{
		return (subLocality.length() > 0) ? subLocality : "";
	}
	
	public void setLocality(String data)
	{
		if(data.length() > 0 ){
			locality = data;
		}
	}
	
	public String getLocality()
	{
		return (locality.length() > 0) ? locality : "";
	}
	
	public void setCountry(String data)
	{
		if(data.length() > 0 ){
			country = data;
		}
	}
	
	public String getCountry()
	{
		return (country.length() > 0) ? country : "";
	}	
	
	/**
	 * An empty string is stored as "--", the same placeholder the other add methods use, so every
	 * call adds exactly one entry.
	 */
	public void addNameList(String data)
	{
		if(data.length() > 0 ){
			nameList.add(data);
		}else{
			nameList.add("--");

		}
	}
	
	public ArrayList<String> getNameList()
	{
		return nameList;
	}
	
	public void addLatList(String data)
	{
		if(data.length() > 0 ){
			latList.add(data);
		}else{
			latList.add("--");
		}
	}
	
	public ArrayList<String> getLatList()
	{
		return latList;
	}	
	
	public void addLonList(String data)
	{
		if(data.length() > 0 ){
			lonList.add(data);
		}else{
			lonList.add("--");
		}
	}
	
	public ArrayList<String> getLonList()
	{
		return lonList;
	}	
	
	public void addNameDetailList(String data)
	{
		if(data.length() > 0 ){
			nameDetailList.add(data);
		}else{
			nameDetailList.add("--");
		}
	}
	
	public ArrayList<String> getNameDetailList()
	{
		return nameDetailList;
	}
	
	/**
	 * The pattern allows zero digits, so an empty or all-space string counts as numeric; "123"
	 * gives true and "12a" gives false.
	 */
	public boolean isNumeric(String str){
		Pattern pattern = Pattern.compile("[0-9]*");
	    Matcher isNum = pattern.matcher(str.trim());
	    
	    if( isNum.matches() ){
	        return true;
	    } else {
	        return false;
	    }
	}
}
