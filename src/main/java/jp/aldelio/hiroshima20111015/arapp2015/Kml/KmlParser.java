/*
 * Reads a KML asset through an XmlPullParser and turns it into styles, style maps and placemarks,
 * then post-processes the placemarks for display. setKmlFromAssetFile opens the asset and runs
 * parseKml, which sends each start tag, text and end tag to parseStartTag, parseText and
 * parseEndTag. Those methods route each event to the Style, StyleMap or Placemark currently open
 * in mStyle, mStyleMap and mPlacemark, and move finished elements into three maps. assignStyles
 * needs both style maps filled by parsing. setScreenOffset derives offsets from the current
 * iteration order, so its offsets follow distance only after sortKmlPlacemark.
 */
package jp.aldelio.hiroshima20111015.arapp2015.Kml;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import jp.aldelio.hiroshima20111015.arapp2015.util.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class KmlParser {

    private static final String TAG = "AR-Parser";
    /**
     * Vertical spacing in pixels per placemark in setScreenOffset; the entry at position n in
     * iteration order is shifted by roughly n times this value.
     */
    private static final int ARVIEW_ESTIMATE_HEIGHT = 60;

    /**
     * Stays null if factory setup in the constructor fails, and becomes null after destroy().
     * setKmlFromAssetFile and parseKml both check it and return false.
     */
    private XmlPullParser mPullParser = null;
    private Context mContext;

    /**
     * These three fields hold the element currently open during parsing, or null outside it. Each
     * is set by its start tag and cleared when its end tag stores it. mPlacemark also decides
     * where style tags and text are sent.
     */
    private KmlStyle mStyle = null;
    private KmlPlacemark mPlacemark = null;
    private KmlStyleMap mStyleMap = null;

    /**
     * Shared Styles keyed by their id attribute; a later Style with the same id replaces the
     * earlier one.
     */
    private Map<String, KmlStyle> mKmlStyles = new HashMap<>();
    /**
     * Placemarks keyed by the order in which they were closed. A LinkedHashMap is used so
     * sortKmlPlacemark can rearrange the iteration order while the keys stay fixed.
     */
    private Map<Integer, KmlPlacemark> mKmlPlacemarks = new LinkedHashMap<>();
    /**
     * Maps a StyleMap id to the style id read from its styleUrl. assignStyles resolves a
     * placemark's styleUrl through this map and then through mKmlStyles.
     */
    private Map<String, String> mKmlStyleMaps = new HashMap<>();


    public KmlParser(Context ctx) {
        mContext = ctx;

        try {
            // Namespace awareness makes getName() return the local name, so prefixed tags still
            // match the constants. If setup fails, the exception is printed and mPullParser stays
            // null, which makes setKmlFromAssetFile return false.
            XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
            pullFactory.setNamespaceAware(true);
            pullFactory.setValidating(false);

            mPullParser = pullFactory.newPullParser();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Drops only the parser. Collected placemarks stay readable through getKmlPlacemarks, and any
     * later setKmlFromAssetFile call returns false.
     */
    public void destroy() {
        mPullParser = null;
    }

    /**
     * Returns the live map, not a copy, so changes a caller makes are seen by later assignStyles,
     * sort and offset passes.
     */
    public Map<Integer, KmlPlacemark> getKmlPlacemarks() {
        return mKmlPlacemarks;
    }

    /**
     * Stores or replaces a placemark under the given key. assignStyles visits only keys 0 to
     * size()-1.
     */
    public void setKmlPlacemark(int key, KmlPlacemark placemark) {
        mKmlPlacemarks.put(key, placemark);
    }

    /**
     * Returns true once the asset has opened and the parser has accepted it as UTF-8 input. A
     * parse error after that is printed inside parseKml and the call still returns true, keeping
     * whatever was collected before the error. The maps are never cleared, so repeated calls add
     * to the same results.
     */
    public boolean setKmlFromAssetFile(String assetPath) {

        if (mPullParser == null) {
            Logger.w(KmlParser.TAG, "setKmlFromAssetFile(): mPullParser is null.");
            return false;
        }

        if (TextUtils.isEmpty(assetPath)) {
            Logger.w(KmlParser.TAG, "setKmlFromAssetFile(): assetFileName is null.");
            return false;
        }

        AssetManager assetMgr = mContext.getResources().getAssets();
        if (assetMgr == null) {
            Logger.w(KmlParser.TAG, "setKmlFromAssetFile(): AssetManager is null.");
            return false;
        }

        boolean isKmlSetSuccess = false;
        InputStream is = null;

        try {
            // アセットファイルから読み込む
            is = assetMgr.open(assetPath);
            // The stream must stay open until parseKml has consumed it, which is why it is closed
            // only after parsing.
            mPullParser.setInput(is, "UTF-8");

            isKmlSetSuccess = true;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // KMLファイルをパースする
        if (isKmlSetSuccess) {
            parseKml();
        }

        //アセットファイルを閉じる
        if (is != null) {
            try {
                is.close();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return isKmlSetSuccess;
    }

    /**
     * mKmlStyleMaps からスタイルIDを納めた文字列を取り出し、
     * mKmlStyles からKMLスタイルを取り出す。さらに
     * mKmlPlacemarks からKMLプレースマークを取り出す。
     * mKmlPlacemarks の各要素にKMLスタイルの値を書き込む
     */
    public void assignStyles() {

        // Walks keys 0 to size()-1, so it reaches every placemark stored by parseEndTag regardless
        // of its current iteration order. Resolution takes two steps: the placemark's styleUrl
        // leads to a StyleMap entry, which leads to a Style. If either lookup fails, the
        // placemark's icon fields stay as they were. Only iconUrl and iconScale are copied.
        for (int i = 0; i < mKmlPlacemarks.size(); i++) {

            KmlPlacemark placemark = mKmlPlacemarks.get(i);
            if (placemark == null) {
                continue;
            }

            // 値が取得できなかった場合
            String styleID = mKmlStyleMaps.get(placemark.styleUrl);
            if (styleID == null) {
                continue;
            }

            KmlStyle style = mKmlStyles.get(styleID);
            if (style == null) {
                continue;
            }

            // スタイルの値をプレースマーク情報に書き写す
            placemark.iconUrl   = style.iconUrl;
            placemark.iconScale = style.iconScale;

            // 改めてリストに格納する
            mKmlPlacemarks.put(i, placemark);
        }
    }

    /**
     * KMLプレースマークを距離でソートする。
     */
    public void sortKmlPlacemark(boolean isDescend) {

        // Sorts a copy of the entries and rebuilds the map, so keys keep their original numbers
        // and only the iteration order changes. Collections.sort is stable, so equal distances
        // keep their previous relative order. Example: {0: 5.0, 1: 3.0} sorted ascending iterates
        // key 1 first, then key 0.
        List<Map.Entry<Integer, KmlPlacemark>> entries = new ArrayList<>(mKmlPlacemarks.entrySet());

        Collections.sort(entries, new PlacemarkComparator(isDescend));

        Map<Integer, KmlPlacemark> kmlPlacemarks = new LinkedHashMap<>();
        for (Map.Entry<Integer, KmlPlacemark> entry : entries) {
            kmlPlacemarks.put(entry.getKey(), entry.getValue());
        }
        // The map is refilled in place rather than replaced, so a reference already obtained from
        // getKmlPlacemarks stays current.
        mKmlPlacemarks.clear();
        mKmlPlacemarks.putAll(kmlPlacemarks);
    }

    /**
     * Orders map entries by the distance field of each placemark: ascending by default, descending
     * when isDescend is true.
     */
    public static class PlacemarkComparator implements Comparator<Map.Entry<Integer, KmlPlacemark>> {

        private boolean isDescend = false;

        /**
         * コンストラクタ
         * @param isDescend 降順かどうか（高い距離のプレースマークを上へ）
         */
        public PlacemarkComparator(boolean isDescend) {
            this.isDescend = isDescend;
        }

        @Override
        public int compare(Map.Entry<Integer, KmlPlacemark> lhs, Map.Entry<Integer, KmlPlacemark> rhs) {

            // Example with isDescend false: lhs 5.0 and rhs 3.0 returns 1, so the 3.0 entry sorts
            // first. With isDescend true, the same pair returns -1.
            double distanceLhs = lhs.getValue().distance;
            double distanceRhs = rhs.getValue().distance;

            if (distanceLhs > distanceRhs) {
                return (isDescend)? -1 : 1;
            }
            else if (distanceLhs == distanceRhs) {
                return 0;
            }
            else {
                return (isDescend)? 1 : -1;
            }
        }
    }

    /**
     * 並び順に応じて、スクリーン座標Yをオフセットする
     */
    public void setScreenOffset() {

        // Gives each placemark a Y offset from its position in the current iteration order. The
        // loop runs over a copy of the entries, and putting back existing keys does not change the
        // order.
        List<Map.Entry<Integer, KmlPlacemark>> entries = new ArrayList<>(mKmlPlacemarks.entrySet());
        // 設定値では、±10px 未満のランダム値を加える
        Random rand = new Random();

        int index = 0;  // 並び順が後のものほど大きくオフセットする
        for (Map.Entry<Integer, KmlPlacemark> entry : entries) {
            KmlPlacemark place = entry.getValue();
            // Random.nextInt() can be negative and Java's % keeps the sign, so the jitter ranges
            // from -9 to 9. Example: the entry at index 2 gets 60*2 = 120 plus jitter, giving 111
            // to 129. The first entry's offset can be negative.
            place.screenOffset = ARVIEW_ESTIMATE_HEIGHT * index * 1 + (rand.nextInt()%10);
            mKmlPlacemarks.put(entry.getKey(), place);
            index++;
        }
    }

    /**
     * KMＬを解析し {@link #mKmlPlacemarks} にKMLオブジェクトを格納する。
     * @return mPullParser が null の場合は false、それ以外は true
     */
    private boolean parseKml() {

        // Starts from the current event type, which is START_DOCUMENT on fresh input, and advances
        // with next(), which reports CDATA as TEXT so CDATA also reaches parseText. Any exception
        // is printed and ends the loop, keeping what was already stored. The method returns true
        // even then.
        if (mPullParser == null) {
            Logger.w(KmlParser.TAG, "parseKml(): mPullParser is null.");
            return false;
        }

        try {
            int xmlState = mPullParser.getEventType();
            while (xmlState != XmlPullParser.END_DOCUMENT) {

                switch (xmlState) {
                    // START_DOCUMENT
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    // START_TAG
                    case XmlPullParser.START_TAG:
                        // With a namespace-aware parser, the null namespace asks for an unprefixed
                        // id attribute. The result is null when the attribute is absent.
                        String identifier = mPullParser.getAttributeValue(null, KmlElement.ATTRIBUTE_NAME_IDENTIFIER);
                        parseStartTag(mPullParser.getName(), identifier);
                        break;

                    // TEXT
                    case XmlPullParser.TEXT:
                        parseText(mPullParser.getText());
                        break;

                    // END_TAG
                    case XmlPullParser.END_TAG:
                        parseEndTag(mPullParser.getName());
                        break;
                }
                xmlState = mPullParser.next();
            }
        }
        catch (XmlPullParserException ex) {
            ex.printStackTrace();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    /**
     * Style child tags go to the open placemark's inline style when it has one, and otherwise to
     * the shared mStyle. When both are null the tags are ignored. Tag names not listed fall to
     * default and are skipped.
     */
    private void parseStartTag(String elementName, String id) {

        KmlStyle style = null;
        if (mPlacemark != null && mPlacemark.kmlStyle != null) {
            style = mPlacemark.kmlStyle;
        }
        else {
            style = mStyle;
        }

        // タグ名で分岐
        switch (elementName) {
            // スタイルに関するタグ
            // Start of <Style>
            case KmlElement.ELEMENT_NAME_STYLE:
                // Inside a placemark, the style is begun on the placemark whatever its id. Outside
                // a placemark, only Styles with a non-empty id create a shared style. For an
                // id-less shared Style, its children go to whatever mStyle already holds, normally
                // null.
                if (mPlacemark != null) {   // KmlPlacemark 内の場合
                    mPlacemark.beginStyleWithIdentifier(id);
                }
                else if (!TextUtils.isEmpty(id)) {  // Kml sharedStyle の場合
                    mStyle = new KmlStyle(id);
                }
                break;

            case KmlElement.ELEMENT_NAME_STYLEMAP:
                // A StyleMap without an id is skipped, which leaves mStyleMap null so its styleUrl
                // is never recorded.
                if (!TextUtils.isEmpty(id)) {
                    mStyleMap = new KmlStyleMap(id);
                }
                break;
            case KmlElement.ELEMENT_NAME_KEY:
                if (mStyleMap != null) {
                    mStyleMap.beginKey();
                }
                break;
            // Start of <IconStyle>
            case KmlElement.ELEMENT_NAME_ICONSTYLE:
                if (style != null) {
                    style.beginIconStyle();
                }
                break;
            // Start of <scale>
            case KmlElement.ELEMENT_NAME_SCALE:
                if (style != null) {
                    style.beginIconScale();
                }
                break;
            // Start of <styleUrl> (for StyleMap)
            case KmlElement.ELEMENT_NAME_STYLEURL:
                // styleUrl appears both inside StyleMap pairs and inside placemarks. An open
                // StyleMap takes precedence, and parseEndTag checks in the same order so the begin
                // and end calls reach the same receiver.
                if (mStyleMap != null) {
                    mStyleMap.beginStyleID();
                }
                else if (mPlacemark != null) {
                    mPlacemark.beginStyleUrl();
                }
                break;
            // Start of <PolyStyle>
            case KmlElement.ELEMENT_NAME_POLYSTYLE:
                if (style != null) {
                    style.beginPolyStyle();
                }
                break;
            // Start of <LineStyle>
            case KmlElement.ELEMENT_NAME_LINESTYLE:
                if (style != null) {
                    style.beginLineStyle();
                }
                break;
            // Start of <color>
            case KmlElement.ELEMENT_NAME_COLOR:
                if (style != null) {
                    style.beginColor();
                }
                break;
            // Start of <width>
            case KmlElement.ELEMENT_NAME_WIDTH:
                if (style != null) {
                    style.beginWidth();
                }
                break;
            // Start of <fill>
            case KmlElement.ELEMENT_NAME_FILL:
                if (style != null) {
                    style.beginFill();
                }
                break;
            // Start of <outline>
            case KmlElement.ELEMENT_NAME_OUTLINE:
                if (style != null) {
                    style.beginOutline();
                }
                break;
            // Start of <Icon>
            case KmlElement.ELEMENT_NAME_ICON:
                if (style != null) {
                    style.beginIconSelected();
                }
                break;
            // Start of <href> (in <Icon>)
            case KmlElement.ELEMENT_NAME_HREF:
                if (style != null) {
                    style.beginIconUrl();
                }
                break;

            // プレースマークに関するタグ
            // Start of <Placemark>
            case KmlElement.ELEMENT_NAME_PLACEMARK:
                // A new Placemark replaces any placemark still open. A placemark is stored only
                // when its own end tag is seen.
                mPlacemark = new KmlPlacemark(id);
                break;
            // Start of <name>
            case KmlElement.ELEMENT_NAME_NAME:
                if (mPlacemark != null) {
                    mPlacemark.beginName();
                }
                break;
            // Start of <description>
            case KmlElement.ELEMENT_NAME_DESCRIPTION:
                if (mPlacemark != null) {
                    mPlacemark.beginDescription();
                }
                break;
            // Start of <Point>, <LineString>, or <Polygon>
            case KmlElement.ELEMENT_NAME_POINT:
            case KmlElement.ELEMENT_NAME_POLYGON:
            case KmlElement.ELEMENT_NAME_LINESTRING:
                if (mPlacemark != null) {
                    // The tag name is passed so the placemark can create the matching Point,
                    // Polygon or LineString geometry, which then receives coordinates.
                    mPlacemark.beginGeometryOfType(elementName, id);
                }
                break;
            // Start of <image>
            case KmlElement.ELEMENT_NAME_IMAGE:
                if (mPlacemark != null) {
                    mPlacemark.beginImage();
                }
                break;
            // Start of <infoColor>
            case KmlElement.ELEMENT_NAME_INFOCOLOR:
                if (mPlacemark != null) {
                    mPlacemark.beginColor();
                }
                break;
            // Start of <coordinates>
            case KmlElement.ELEMENT_NAME_COORDINATES:
                // Coordinates are routed to the placemark's current geometry; without a geometry
                // they are not begun.
                if (mPlacemark != null && mPlacemark.kmlGeometry != null) {
                    mPlacemark.kmlGeometry.beginCoordinates();
                }
                break;
            // Start of <outerBoundaryIs>
            case KmlElement.ELEMENT_NAME_OUTERBOUNDARYIS:
                // Boundary and ring tags are forwarded only when the open placemark returns a
                // polygon from getPolygon().
                if (mPlacemark != null && mPlacemark.getPolygon() != null) {
                    mPlacemark.getPolygon().beginOuterBoundary();
                }
                break;
            // Start of <innerBoundaryIs>
            case KmlElement.ELEMENT_NAME_INNERBOUNDARYIS:
                if (mPlacemark.getPolygon() != null) {
                    mPlacemark.getPolygon().beginInnerBoundary();
                }
                break;
            // Start of <LinearRing>
            case KmlElement.ELEMENT_NAME_LINEARRING:
                if (mPlacemark != null && mPlacemark.getPolygon() != null) {
                    mPlacemark.getPolygon().beginLinearRing();
                }
                break;

            default:
                // Do nothing.
                break;
        }
    }

    /**
     * Mirrors parseStartTag: the style receiver is chosen the same way, and each end call closes
     * what the matching start call began. Finished shared Styles, StyleMaps and Placemarks are
     * moved into their maps here.
     */
    private void parseEndTag(String elementName) {

        KmlStyle style = null;
        if (mPlacemark != null && mPlacemark.kmlStyle != null) {
            style = mPlacemark.kmlStyle;
        }
        else {
            style = mStyle;
        }

        switch (elementName) {
            // End of <Style>
            case KmlElement.ELEMENT_NAME_STYLE:
                if (mPlacemark != null) {
                    mPlacemark.endStyle();
                }
                else if (mStyle != null) {
                    // A shared Style is registered under its identifier, and a duplicate id
                    // overwrites the earlier entry. Clearing mStyle lets later text go to
                    // mStyleMap or be dropped.
                    mKmlStyles.put(mStyle.identifier, mStyle);
                    mStyle = null;
                }
                break;
            // End of <StyleMap>
            case KmlElement.ELEMENT_NAME_STYLEMAP:
                // Only a StyleMap whose styleUrl produced a non-empty styleID is recorded.
                // mStyleMap is cleared in every case, so following tags are not routed to it.
                if (mStyleMap != null && !TextUtils.isEmpty(mStyleMap.styleID)) {
                    mKmlStyleMaps.put(mStyleMap.identifier, mStyleMap.styleID);
                }
                mStyleMap = null;
                break;
            case KmlElement.ELEMENT_NAME_KEY:
                if (mStyleMap != null) {
                    mStyleMap.endKey();
                }
                break;
            // End of <IconStyle>
            case KmlElement.ELEMENT_NAME_ICONSTYLE:
                if (style != null) {
                    style.endIconStyle();
                }
                break;
            // End of <scale>
            case KmlElement.ELEMENT_NAME_SCALE:
                if (style != null) {
                    style.endIconScale();
                }
                break;
            // End of <styleUrl> (for StyleMap)
            case KmlElement.ELEMENT_NAME_STYLEURL:
                if (mStyleMap != null) {
                    mStyleMap.endStyleID();
                }
                else if (mPlacemark != null) {
                    mPlacemark.endStyleUrl();
                }
                break;
            // End of <PolyStyle>
            case KmlElement.ELEMENT_NAME_POLYSTYLE:
                if (style != null) {
                    style.endPolyStyle();
                }
                break;
            // End of <LineStyle>
            case KmlElement.ELEMENT_NAME_LINESTYLE:
                if (style != null) {
                    style.endLineStyle();
                }
                break;
            // End of <color>
            case KmlElement.ELEMENT_NAME_COLOR:
                if (style != null) {
                    style.endColor();
                }
                break;
            // End of <width>
            case KmlElement.ELEMENT_NAME_WIDTH:
                if (style != null) {
                    style.endWidth();
                }
                break;
            // End of <fill>
            case KmlElement.ELEMENT_NAME_FILL:
                if (style != null) {
                    style.endFill();
                }
                break;
            // End of <outline>
            case KmlElement.ELEMENT_NAME_OUTLINE:
                if (style != null) {
                    style.endOutline();
                }
                break;
            // End of <Icon>
            case KmlElement.ELEMENT_NAME_ICON:
                if (style != null) {
                    style.endIconSelected();
                }
                break;
            // End of <href> (in <Icon>)
            case KmlElement.ELEMENT_NAME_HREF:
                if (style != null) {
                    style.endIconUrl();
                }
                break;

            // End of <Placemark>
            case KmlElement.ELEMENT_NAME_PLACEMARK:
                if (mPlacemark != null) {
                    // The key comes from the current size, so placemarks from a single parse into
                    // an empty map get keys 0, 1, 2 and so on in closing order. Example: the third
                    // placemark closed is stored under key 2.
                    mKmlPlacemarks.put(mKmlPlacemarks.size(), mPlacemark);
                    mPlacemark = null;
                }
                break;
            // End of <name>
            case KmlElement.ELEMENT_NAME_NAME:
                if (mPlacemark != null) {
                    mPlacemark.endName();
                }
                break;
            // End of <description>
            case KmlElement.ELEMENT_NAME_DESCRIPTION:
                if (mPlacemark != null) {
                    mPlacemark.endDescription();
                }
                break;
            // End of <Point>, <LineString>, or <Polygon>
            case KmlElement.ELEMENT_NAME_POINT:
            case KmlElement.ELEMENT_NAME_POLYGON:
            case KmlElement.ELEMENT_NAME_LINESTRING:
                if (mPlacemark != null) {
                    mPlacemark.endGeometry();
                }
                break;
            // End of <image>
            case KmlElement.ELEMENT_NAME_IMAGE:
                if (mPlacemark != null) {
                    mPlacemark.endImage();
                }
                break;
            // End of <infoColor>
            case KmlElement.ELEMENT_NAME_INFOCOLOR:
                if (mPlacemark != null) {
                    mPlacemark.endColor();
                }
                break;
            // End of <coordinates>
            case KmlElement.ELEMENT_NAME_COORDINATES:
                if (mPlacemark != null && mPlacemark.kmlGeometry != null) {
                    // Ending coordinates lets the geometry convert its collected text;
                    // KmlLineString, for example, parses it into points.
                    mPlacemark.kmlGeometry.endCoordinates();
                }
                break;
            // End of <outerBoundaryIs>
            case KmlElement.ELEMENT_NAME_OUTERBOUNDARYIS:
                if (mPlacemark != null && mPlacemark.getPolygon() != null) {
                    mPlacemark.getPolygon().endOuterBoundary();
                }
                break;
            // End of <innerBoundaryIs>
            case KmlElement.ELEMENT_NAME_INNERBOUNDARYIS:
                if (mPlacemark != null && mPlacemark.getPolygon() != null) {
                    mPlacemark.getPolygon().endInnerBoundary();
                }
                break;
            // End of <LinearRing>
            case KmlElement.ELEMENT_NAME_LINEARRING:
                if (mPlacemark != null && mPlacemark.getPolygon() != null) {
                    mPlacemark.getPolygon().endLinearRing();
                }
                break;

            default:
                // Do nothing.
                break;
        }
    }

    /**
     * Text goes to the open placemark first, then to a shared Style, then to a StyleMap. addString
     * keeps the text only while that element's canAddString() returns true, so text arriving
     * outside an accepting child element is dropped.
     */
    private void parseText(String text) {

        // <Placemark>, <Style>, <StyleMap> の途中に文字があれば追加する
        KmlElement elem = null;
        if (mPlacemark != null) {
            elem = mPlacemark;
        }
        else if (mStyle != null) {
            elem = mStyle;
        }
        else if (mStyleMap != null) {
            elem = mStyleMap;
        }
        if (elem != null) {
            elem.addString(text);
        }
    }
}
