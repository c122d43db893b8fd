/*
 * Collects one KML placemark while a parser walks its elements. Each begin method sets a context
 * flag, and each end method clears it and stores the text gathered meanwhile into a public field.
 * While a style or geometry is open, addString forwards text to the nested KmlStyle or KmlGeometry
 * instead. So begin and end calls must arrive properly nested, and the begin that creates the
 * nested object must come before any text for it.
 */
package jp.aldelio.hiroshima20111015.arapp2015.Kml;

import com.google.android.gms.maps.model.LatLng;

import java.util.EnumSet;

import jp.aldelio.hiroshima20111015.arapp2015.util.Utility;

public class KmlPlacemark extends KmlElement
{
	/**
	 * Membership in mFlags records which child elements are currently open.
	 */
	protected enum Flag {
		inName,
		inDescription,
		inStyle,
		inGeometry,

		inStyleUrl,

		inImage,
		inColor,
	}
	protected EnumSet<Flag> mFlags = EnumSet.noneOf(Flag.class);

	public String name;
	public String placemarkDescription;
	public String styleUrl;
	public String image;
	public int screenOffset = 0;
	public int color;

	public double distance;

	public KmlStyle kmlStyle;
	public KmlGeometry kmlGeometry;

	public String iconUrl;
	public float iconScale;
	public KmlPlacemark(String identifier)
	{
		super(identifier);
	}

	/**
	 * True only inside name, styleUrl, description, image or color; inStyle or inGeometry on their
	 * own do not make it true.
	 */
	public boolean canAddString()
	{
		return mFlags.contains(Flag.inName)
				|| mFlags.contains(Flag.inStyleUrl)
				|| mFlags.contains(Flag.inDescription)
				|| mFlags.contains(Flag.inImage)
				|| mFlags.contains(Flag.inColor);
	}

	public void addString(String string)
	{
		// Style is tested before geometry, so kmlStyle would win if both flags were set; each
		// branch relies on its begin method having created the nested object.
		if (mFlags.contains(Flag.inStyle))
		{
			kmlStyle.addString(string);
		}
		else if (mFlags.contains(Flag.inGeometry))
		{
			kmlGeometry.addString(string);
		}
		else
		{
			super.addString(string);
		}
	}
	
	public void beginName()
	{
		mFlags.add(Flag.inName);
	}

	public void endName()
	{
		mFlags.remove(Flag.inName);
		// accumlation holds the text gathered since the last clearString, and clearing it
		// afterwards keeps that text out of the next field.
		name = accumlation;
		clearString();
	}

	public void beginDescription()
	{
		mFlags.add(Flag.inDescription);
	}

	public void endDescription()
	{
		mFlags.remove(Flag.inDescription);
		placemarkDescription = accumlation;
		clearString();
	}

	public void beginStyleUrl() {
		mFlags.add(Flag.inStyleUrl);
	}

	public void endStyleUrl() {
		mFlags.remove(Flag.inStyleUrl);
		// Every '#' is removed, so a reference such as "#routeStyle" is stored as "routeStyle".
		styleUrl = accumlation.replace("#", "");
		clearString();
	}

	public void beginImage() {
		mFlags.add(Flag.inImage);
	}

	public void endImage() {
		mFlags.remove(Flag.inImage);
		image = accumlation;
		clearString();
	}

	public void beginColor() {
		mFlags.add(Flag.inColor);
	}

	public void endColor() {
		mFlags.remove(Flag.inColor);
		color = Utility.convertColorFromString(accumlation, true);
		clearString();
	}

	public void beginStyleWithIdentifier(String identifier)
	{
		mFlags.add(Flag.inStyle);
		// Each style begin replaces any earlier kmlStyle with a fresh one.
		kmlStyle = new KmlStyle(identifier);
	}

	public void endStyle()
	{
		mFlags.remove(Flag.inStyle);
	}

	public void beginGeometryOfType(String type, String identifier)
	{
		mFlags.add(Flag.inGeometry);
		// Only the three known element names create a geometry; any other type leaves kmlGeometry
		// as it was, although inGeometry is still set.
		switch (type) {
			case ELEMENT_NAME_POINT:
				kmlGeometry = new KmlPoint(identifier);
				break;
			case ELEMENT_NAME_LINESTRING:
				kmlGeometry = new KmlLineString(identifier);
				break;
			case ELEMENT_NAME_POLYGON:
				kmlGeometry = new KmlPolygon(identifier);
				break;
		}
	}

	public void endGeometry()
	{
		mFlags.remove(Flag.inGeometry);
	}

	public KmlPolygon getPolygon()
	{
		// Null unless the geometry is a polygon, including when no geometry was parsed.
		return (kmlGeometry instanceof KmlPolygon) ? (KmlPolygon)kmlGeometry : null;
	}

	public LatLng getLatLng()
	{
		// Null unless the geometry is a point; otherwise the point's parsed coordinate.
		return (kmlGeometry instanceof KmlPoint) ? ((KmlPoint)kmlGeometry).point : null;
	}
}
