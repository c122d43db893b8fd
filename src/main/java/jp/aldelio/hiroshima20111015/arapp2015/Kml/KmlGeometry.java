/*
 * Tracks whether the parser is inside a coordinates element and accepts text only then, so only
 * coordinate strings reach the inherited text buffer.
 */
package jp.aldelio.hiroshima20111015.arapp2015.Kml;

import java.util.EnumSet;

public class KmlGeometry extends KmlElement {

    protected enum Flag {
        inCoords
    }

    protected EnumSet<Flag> mFlags = EnumSet.noneOf(Flag.class);

    public KmlGeometry(String id) {
        super(id);
    }

    public boolean canAddString() {
        return mFlags.contains(Flag.inCoords);
    }

    public void beginCoordinates() {
        mFlags.add(Flag.inCoords);
    }

    public void endCoordinates() {
        mFlags.remove(Flag.inCoords);
    }
}
