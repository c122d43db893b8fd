/*
 * When coordinates end, converts the collected text into a fresh list of LatLng points with
 * Utility.str2LatLng, then empties the buffer for the next coordinates block.
 */
package jp.aldelio.hiroshima20111015.arapp2015.Kml;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import jp.aldelio.hiroshima20111015.arapp2015.util.Utility;

public class KmlLineString extends KmlGeometry {

    public List<LatLng> points = null;


    public KmlLineString(String id) {
        super(id);
    }

    public void endCoordinates() {
        super.endCoordinates();

        if (points != null) {
            points.clear();
        }
        List<LatLng> newPoints = Utility.str2LatLng(accumlation);
        // Copying into an ArrayList makes points a separate ArrayList whatever list type
        // str2LatLng returns.
        points = new ArrayList<>(newPoints);

        clearString();
    }
}
