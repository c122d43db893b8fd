/*
 * Base type for parsed KML objects. It holds the element and attribute names that the parser
 * switches on, the element's id, and a text buffer for character data. Each subclass decides
 * through canAddString() when text is kept; KmlGeometry, for one, accepts text only between
 * beginCoordinates and endCoordinates.
 */
package jp.aldelio.hiroshima20111015.arapp2015.Kml;

public abstract class KmlElement {

    /**
     * Each constant is compared with exact, case-sensitive equality against the local tag names
     * the parser reports.
     */
    public static final String ELEMENT_NAME_STYLE = "Style";
    public static final String ELEMENT_NAME_STYLEMAP = "StyleMap";
    public static final String ELEMENT_NAME_KEY = "key";
    public static final String ELEMENT_NAME_STYLEURL = "styleUrl";
    public static final String ELEMENT_NAME_POLYSTYLE = "PolyStyle";
    public static final String ELEMENT_NAME_LINESTYLE = "LineStyle";
    public static final String ELEMENT_NAME_COLOR = "color";
    public static final String ELEMENT_NAME_FILL = "fill";
    public static final String ELEMENT_NAME_OUTLINE = "outline";
    public static final String ELEMENT_NAME_WIDTH = "width";
    public static final String ELEMENT_NAME_ICONSTYLE = "IconStyle";
    public static final String ELEMENT_NAME_SCALE = "scale";
    public static final String ELEMENT_NAME_ICON = "Icon";
    public static final String ELEMENT_NAME_HREF = "href";

    public static final String ELEMENT_NAME_IMAGE = "image";
    public static final String ELEMENT_NAME_INFOCOLOR = "infoColor";
    public static final String ELEMENT_NAME_PLACEMARK = "Placemark";
    public static final String ELEMENT_NAME_POINT = "Point";
    public static final String ELEMENT_NAME_LINESTRING = "LineString";
    public static final String ELEMENT_NAME_POLYGON = "Polygon";
    public static final String ELEMENT_NAME_OUTERBOUNDARYIS = "outerBoundaryIs";
    public static final String ELEMENT_NAME_INNERBOUNDARYIS = "innerBoundaryIs";
    public static final String ELEMENT_NAME_LINEARRING = "LinearRing";
    public static final String ELEMENT_NAME_NAME = "name";
    public static final String ELEMENT_NAME_DESCRIPTION = "description";
    public static final String ELEMENT_NAME_COORDINATES = "coordinates";
    /**
     * This holds the same string as ELEMENT_NAME_STYLEURL. The parser's switches use only that
     * constant, because two equal constants cannot both be case labels in one switch.
     */
    public static final String ELEMENT_NAME_PLACEMARK_STYLEURL = "styleUrl";

    public static final String ATTRIBUTE_NAME_IDENTIFIER = "id";

    protected static final String TAG = "AR-KmlElement";

    public String identifier;
    /**
     * Stays null until accepted text arrives, so a reader must expect null when an element had no
     * text. Pieces from successive addString calls are joined in arrival order.
     */
    public String accumlation = null;


    public KmlElement(String id) {
        identifier  = id;
    }

    // 文字列、CDATAの追加
    public void addString(String str) {
        // Text is dropped while canAddString() is false. The first accepted piece starts the
        // buffer from an empty string rather than null.
        if (canAddString()) {
            if (accumlation == null) {
                accumlation = new String();
            }
            accumlation += str;
        }
    }

    // 文字列のクリア
    public void clearString() {
        // Resets the buffer to null, not to an empty string, so the next accepted text starts a
        // fresh buffer.
        accumlation = null;
    }

    public abstract boolean canAddString();
}
