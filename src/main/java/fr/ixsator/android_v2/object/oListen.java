/*
 * Collects the fields of a contact form filled in by the user and joins them in toString into one
 * string of key=value pairs separated by ampersands. Fixed pairs come first: origin and network
 * ids read from string resources, then external set to 1 and opt-in set to 0. The user fields
 * follow in a fixed order, each passed through enc, so a null becomes an empty value and reserved
 * characters are escaped.
 */
package fr.ixsator.android_v2.object;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;

public class oListen {

	/**
	 * Separators for the key=value pairs that toString builds.
	 */
	private static final String AND = "&";
	private static final String EQUALS = "=";
	
	/** Parameters for LISTEN integration **/
	private static final String SALEFORCE_TECHNICAL_FIELDNAME_ORGID =  "orgid";
	/**
	 * Opaque keys written as parameter names exactly as they stand; toString does not encode them,
	 * so they must stay free of characters such as & or =.
	 */
	private static final String SALEFORCE_TECHNICAL_FIELDNAME_NETWORKID = "00ND0000003QfEF";
	private static final String SALEFORCE_TECHNICAL_FIELDNAME_EXTERNAL = "external";
	private static final String SALEFORCE_TECHNICAL_FIELDNAME_GLOBAL_OPTIN = "00ND0000003QfX2";
	private static final String SALEFORCE_TECHNICAL_FIELDNAME_SALUTATION = "00ND0000003QfIC";
	private static final String SALEFORCE_TECHNICAL_FIELDNAME_FIRSTNAME = "00ND0000003QfFN";
	private static final String SALEFORCE_TECHNICAL_FIELDNAME_LASTNAME = "00ND0000003QfFr";
	private static final String SALEFORCE_TECHNICAL_FIELDNAME_ADDRESS_STREET = "00ND0000003QfEt";
	private static final String SALEFORCE_TECHNICAL_FIELDNAME_ADDRESS_ZIPCODE = "00ND0000003QfEy";
	private static final String SALEFORCE_TECHNICAL_FIELDNAME_ADDRESS_CITY = "00ND0000003QfF8";
	private static final String SALEFORCE_TECHNICAL_FIELDNAME_PHONENUMBER = "00ND0000003QfFD";
	private static final String SALEFORCE_TECHNICAL_FIELDNAME_EMAIL_ADDRESS = "00ND0000003QfEe";
	private static final String SALEFORCE_TECHNICAL_FIELDNAME_EVENTDATE = "00ND0000003QfuQ";
	private static final String SALEFORCE_TECHNICAL_FIELDNAME_ROUTE = "00ND0000003QgRG";
	private static final String SALEFORCE_TECHNICAL_FIELDNAME_STOP = "00ND0000003QgRQ";
	private static final String SALEFORCE_TECHNICAL_FIELDNAME_DIRECTION = "00ND0000003QgRL";
	private static final String SALEFORCE_TECHNICAL_FIELDNAME_SUBJECT = "subject";
	private static final String SALEFORCE_TECHNICAL_FIELDNAME_DESCRIPTION = "description";
	
	
	/**
	 * Raw user input, stored without encoding; any of these may be null, and toString then sends
	 * an empty value.
	 */
	private String Civility;
	private String FirstName;
	private String LastName;
	private String Address;
	private String ZipCode;
	private String City;
	private String Email;
	private String PhoneNumber;
	private String Subject;
	private String Date;
	private String Hour;
	private String LocRoute;
	private String LocStop;
	private String LocDir;
	private String Description;
	
	public String getCivility() {return Civility;}
	public String getFirstName() {return FirstName;}
	public String getLastName() {return LastName;}
	public String getAddress() {return Address;}
	public String getZipCode() {return ZipCode;}
	public String getCity() {return City;}
	public String getEmail() {return Email;}
	public String getPhoneNumber() {return PhoneNumber;}
	public String getSubject() {return Subject;}
	public String getDate() {return Date;}
	public String getHour() {return Hour;}
	public String getLocRoute() {return LocRoute;}
	public String getLocStop() {return LocStop;}
	public String getLocDir() {return LocDir;}
	public String getDescription() {return Description;}
	
	public void setCivility(String civility) {Civility = civility;}
	public void setFirstName(String firstName) {FirstName = firstName;}
	public void setLastName(String lastName) {LastName = lastName;}
	public void setAddress(String address) {Address = address;}
	public void setZipCode(String zipCode) {ZipCode = zipCode;}
	public void setCity(String city) {City = city;}
	public void setEmail(String email) {Email = email;}
	public void setPhoneNumber(String phoneNumber) {PhoneNumber = phoneNumber;}
	public void setSubject(String subject) {Subject = subject;}
	public void setDate(String date) {Date = date;}
	public void setHour(String hour) {Hour = hour;}
	public void setLocRoute(String locRoute) {LocRoute = locRoute;}
	public void setLocStop(String locStop) {LocStop = locStop;}
	public void setLocDir(String locDir) {LocDir = locDir;}
	public void setDescription(String description) {Description = description;}
	
	/**
	 * Returns the UTF-8 form encoding of value, where spaces become + and & and = become %26 and
	 * %3D, so "a b&c" becomes "a+b%26c". Both a null value and the checked
	 * UnsupportedEncodingException give an empty string.
	 */
	private static String enc(String value) {
		if (value == null) return "";
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
	
	
	/**
	 * User values are URL encoded before being concatenated. Unset fields are sent as empty values.
	 */
	@Override
    public String toString() {
		
		// Built by repeated concatenation; the order of the appends below is the order of the
		// pairs in the result.
		String result = "";

		// The two resource values are appended without enc, so they are sent exactly as stored in
		// the resources.
		result += SALEFORCE_TECHNICAL_FIELDNAME_ORGID + EQUALS + G.app.context.getResources().getString(R.string.specific_project_listen_origin_id);
		result += AND + SALEFORCE_TECHNICAL_FIELDNAME_NETWORKID + EQUALS + G.app.context.getResources().getString(R.string.specific_project_listen_network_id);
		// Constant flags, written as the literals 1 and 0 on every call.
		result += AND + SALEFORCE_TECHNICAL_FIELDNAME_EXTERNAL + EQUALS + "1";
		result += AND + SALEFORCE_TECHNICAL_FIELDNAME_GLOBAL_OPTIN + EQUALS + "0";

		// From here on each user value goes through enc, so an unset civility yields an empty
		// value after the equals sign rather than the text null.
		result += AND + SALEFORCE_TECHNICAL_FIELDNAME_SALUTATION + EQUALS + enc(Civility);
		result += AND + SALEFORCE_TECHNICAL_FIELDNAME_FIRSTNAME + EQUALS + enc(FirstName);
		result += AND + SALEFORCE_TECHNICAL_FIELDNAME_LASTNAME + EQUALS + enc(LastName);
		
		result += AND + SALEFORCE_TECHNICAL_FIELDNAME_ADDRESS_STREET + EQUALS + enc(Address);
		result += AND + SALEFORCE_TECHNICAL_FIELDNAME_ADDRESS_ZIPCODE + EQUALS + enc(ZipCode);
		result += AND + SALEFORCE_TECHNICAL_FIELDNAME_ADDRESS_CITY + EQUALS + enc(City);
		result += AND + SALEFORCE_TECHNICAL_FIELDNAME_PHONENUMBER + EQUALS + enc(PhoneNumber);
		result += AND + SALEFORCE_TECHNICAL_FIELDNAME_EMAIL_ADDRESS + EQUALS + enc(Email);
		
		result += AND + SALEFORCE_TECHNICAL_FIELDNAME_EVENTDATE + EQUALS + enc(this.Date);
		
		// Route, stop and direction of the reported location, each encoded the same way.
		result += AND + SALEFORCE_TECHNICAL_FIELDNAME_ROUTE + EQUALS + enc(LocRoute);
		result += AND + SALEFORCE_TECHNICAL_FIELDNAME_STOP + EQUALS + enc(LocStop);
		result += AND + SALEFORCE_TECHNICAL_FIELDNAME_DIRECTION + EQUALS + enc(LocDir);
		
		// Subject and description end the string, so the result never ends with a separator.
		result += AND + SALEFORCE_TECHNICAL_FIELDNAME_SUBJECT + EQUALS + enc(Subject);
		result += AND + SALEFORCE_TECHNICAL_FIELDNAME_DESCRIPTION + EQUALS + enc(Description);
		
		return result;
		
	}
}
