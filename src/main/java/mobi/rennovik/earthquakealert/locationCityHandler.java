/*
 * Builds one AddressModel per result element of a geocoding XML response parsed with SAX. Boolean
 * flags record which of result, address_component, type, long_name and location are open.
 * characters() saves long_name and type text inside an address component, and lat/lng text inside
 * a location. On each closing type tag, the most recent long_name goes to the setter chosen by the
 * type value, creating the model on first use. A closing result tag appends the model to
 * addressArrayList and clears it.
 */
package mobi.rennovik.earthquakealert;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class locationCityHandler extends DefaultHandler {

	/**
	 * Filled during parsing and reset by startDocument, so it is complete only after the parse
	 * returns.
	 */
	ArrayList<AddressModel> addressArrayList;

	private boolean is_adress_component_tag = false, is_type_tag = false, is_result_tag = false, is_long_name_tag = false,
			is_location_tag = false;
	
	/**
	 * Last text seen inside a type and inside a long_name; a component's long_name must come
	 * before its type to be paired with it.
	 */
	String type = "", long_name = "";
	AddressModel addressModel;
	private String elementName;

	public void startDocument() throws SAXException {
		super.startDocument();
		addressArrayList = new ArrayList<AddressModel>();
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (localName.equals("type")) {
			is_type_tag = true;
		}
		if (localName.equals("address_component")) {
			is_adress_component_tag = true;
		}

		if (localName.equals("result")) {
			is_result_tag = true;
		}
		if (localName.equals("long_name")) {
			is_long_name_tag = true;
		}
		
		if (localName.equals("location")) {
			is_location_tag = true;
		}
		
		elementName = localName;
	}

	public void characters(char ch[], int start, int length) throws SAXException {
		// Trimmed, so whitespace between tags arrives as an empty string.
		String dataAttribute = new String(ch, start, length).trim();

		super.characters(ch, start, length);

		// Only text nested in both a result and an address component is treated as long_name or
		// type.
		if (is_result_tag && is_adress_component_tag) {

			if (is_long_name_tag) {
				
				long_name = dataAttribute;

			}
			
			if (is_type_tag) {
				type = dataAttribute;
			}
		}
		
		// elementName holds the most recently opened tag, not the current one, so text after a
		// closing lat or lng tag can still reach the setter; AddressModel ignores the empty trimmed value.
		if ((elementName.equals("lat")) && is_location_tag) {
			// Coordinates are stored only if a model already exists, that is, if some address
			// component of this result created one earlier.
			if (addressModel != null)
				addressModel.setLat(dataAttribute);
		}

		if ((elementName.equals("lng")) && is_location_tag) {
			if (addressModel != null)
				addressModel.setLon(dataAttribute);
		}

	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		// Closing type decides which field receives long_name. Types outside the six listed are
		// ignored, so a result with none of them produces no model.
		if (localName.equals("type")) {
			is_type_tag = false;
			if (type.equals("locality")) {
				if (addressModel == null) {
					addressModel = new AddressModel();
				}
				addressModel.setLocality(long_name);
			} else if (type.equals("administrative_area_level_1")) {
				if (addressModel == null) {
					addressModel = new AddressModel();
				}
				addressModel.setLevel_1(long_name);
			} else if (type.equals("administrative_area_level_2")) {
				if (addressModel == null) {
					addressModel = new AddressModel();
				}
				addressModel.setLevel_2(long_name);
			} else if (type.equals("administrative_area_level_3")) {
				if (addressModel == null) {
					addressModel = new AddressModel();
				}
				addressModel.setLevel_3(long_name);
			} else if (type.equals("sublocality")) {
				if (addressModel == null) {
					addressModel = new AddressModel();
				}
				addressModel.setSubLocality(long_name);
			} else if (type.equals("country")) {
				if (addressModel == null) {
					addressModel = new AddressModel();
				}
				addressModel.setCountry(long_name);
			}
		}
		if (localName.equals("location")) {
			is_location_tag = false;
		}
		if (localName.equals("address_component")) {
			is_adress_component_tag = false;
		}
		if (localName.equals("long_name")) {
			is_long_name_tag = false;
		}
		// Only results that yielded a model are added; clearing it makes the next result start
		// fresh.
		if (localName.equals("result")) {
			is_result_tag = false;
			if (addressModel != null) {
				addressArrayList.add(addressModel);
				addressModel = null;
			}
		}
	}

	public void endDocument() throws SAXException {
		super.endDocument();

	}

}
