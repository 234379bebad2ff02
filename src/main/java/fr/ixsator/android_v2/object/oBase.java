/*
 * Abstract base giving subclasses conversions between Date and the database string form, both
 * using SmartmovesDB.specificLanguageDateFormat; a null input on either side returns null.
 */
package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.text.ParseException;
import java.util.Date;

public abstract class oBase {
	public oBase(){}
	
	protected Date getDateFromDb(String sDate){
		Date date = null;
		if (sDate != null){
			try{
				date = SmartmovesDB.specificLanguageDateFormat.parse(sDate);

			}catch(ParseException e){
				date = null;
			}
		}
		
		return date;
	}
	protected String getDateForDB(Date date){
		if (date != null)
			return SmartmovesDB.specificLanguageDateFormat.format(date);
		else
			return null;
	}
}
