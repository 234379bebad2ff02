/*
 * Holds the data of one map marker: icon resource, position, title, description, family, object
 * id, image, section and a centered flag. The equals and hashCode methods compare only the object
 * id, the family and the position, so two items at the same point with the same id and family are
 * equal even when their titles or icons differ. The setters change these identity fields, so an
 * item must not be changed while it is a key in a hash-based collection.
 */
package fr.ixsator.android_v2.maptool;

import com.google.android.gms.maps.model.LatLng;

import fr.ixsator.android_v2.map.ProximityFamily;

/*
 * Class the store the information of a marker
 */
public class MarkerItem
{
	public int resIcon;
	public LatLng geoPoint;
	public String title;
	public String description;
	private ProximityFamily type;
	private int objectid;
	public int image;
	/**
	 * Stays -1 when the seven-argument constructor is used. Only the eight-argument constructor
	 * sets it.
	 */
	public int section = -1;
	/**
	 * Starts false and changes only through setCentered or a direct write.
	 */
	public boolean centered = false;

	public MarkerItem(int resIcon, LatLng geoPoint, String title,
			String description, ProximityFamily type, int objectid, int image)
	{
		this.resIcon = resIcon;
		this.geoPoint = geoPoint;
		this.title = title;
		this.description = description;
		this.type = type;
		this.objectid = objectid;
		this.image = image;
	}

	/**
	 * Same as the first constructor, but it also sets the section.
	 */
	public MarkerItem(int resIcon, LatLng geoPoint, String title,
			String description, ProximityFamily type, int objectid, int image,
			int section)
	{
		this.resIcon = resIcon;
		this.geoPoint = geoPoint;
		this.title = title;
		this.description = description;
		this.type = type;
		this.objectid = objectid;
		this.image = image;
		this.section = section;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (!(o instanceof MarkerItem))
			return false;

		MarkerItem that = (MarkerItem) o;

		if (objectid != that.objectid)
			return false;
		// ProximityFamily is an enum because hashCode calls ordinal(), so comparing by identity is
		// enough here.
		if (type != that.type)
			return false;
		// Two null positions count as equal. A null position never equals a non-null one.
		if (geoPoint != null ? !geoPoint.equals(that.geoPoint)
				: that.geoPoint != null)
			return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		// Hash uses only the fields that equals() compares.
		int result = 0;
		result = 31 * result + (geoPoint != null ? geoPoint.hashCode() : 0);
		// An enum ordinal gives the same value for the same family, which matches the identity
		// check in equals.
		result = 31 * result + type.ordinal();
		result = 31 * result + objectid;
		return result;
	}

	public int getObjectId()
	{
		return objectid;
	}

	public void setObjectId(int newObjectId)
	{
		objectid = newObjectId;
	}

	public ProximityFamily getType()
	{
		return type;
	}

	public void setType(ProximityFamily newType)
	{
		type = newType;
	}

	public void setCentered(boolean centered) 
	{
		this.centered = centered;
	}
	
	public boolean isCentered()
	{
		return centered;
	}

}
