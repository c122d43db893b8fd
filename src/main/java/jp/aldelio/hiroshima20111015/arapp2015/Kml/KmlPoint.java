/*
 * Holds the single coordinate of a point geometry. When coordinates end, it takes the first LatLng
 * parsed from the accumulated text.
 */
package jp.aldelio.hiroshima20111015.arapp2015.Kml;

import com.google.android.gms.maps.model.LatLng;

import jp.aldelio.hiroshima20111015.arapp2015.util.Utility;

public class KmlPoint extends KmlGeometry
{
	public LatLng point;

	public KmlPoint(String identifier)
	{
		super(identifier);
	}

	public void endCoordinates()
	{
		super.endCoordinates();
		point = Utility.str2LatLng(accumlation).get(0);
		clearString();
	}
}
