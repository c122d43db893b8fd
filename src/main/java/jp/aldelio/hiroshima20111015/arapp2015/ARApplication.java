/*
 * Loads placemark data once per process. onCreate builds a KmlParser, adds a set of KML asset
 * files chosen by the default locale, and then calls assignStyles. The other methods forward to
 * that parser, so activities such as ARActivity read and change one shared placemark map.
 */
package jp.aldelio.hiroshima20111015.arapp2015;

import android.app.Application;

import java.util.Locale;
import java.util.Map;

import jp.aldelio.hiroshima20111015.arapp2015.Kml.KmlParser;
import jp.aldelio.hiroshima20111015.arapp2015.Kml.KmlPlacemark;

/**
 * Application setting
 */
public class ARApplication extends Application{
	private static final String TAG = "AR-Application";

	private KmlParser mKmlParser = null;

	@Override
	public void onCreate(){
		super.onCreate();

		mKmlParser = new KmlParser(this.getApplicationContext());

		// Only an exact ja_JP locale loads the Japanese set. Any other locale, including Japanese
		// with another country, loads the _en set, which has fewer files.
		if(Locale.JAPAN.equals(Locale.getDefault())){
			mKmlParser.setKmlFromAssetFile("heiwa_wo_inoru.kml");
			mKmlParser.setKmlFromAssetFile("hibaku60.kml");
			mKmlParser.setKmlFromAssetFile("kataritsugu.kml");
			mKmlParser.setKmlFromAssetFile("kioku_wo_uketsugu.kml");
			mKmlParser.setKmlFromAssetFile("genshiun.kml");
			mKmlParser.setKmlFromAssetFile("photographs.kml");
			mKmlParser.setKmlFromAssetFile("video_shogen.kml");
			mKmlParser.setKmlFromAssetFile("himeguri_movie.kml");
			mKmlParser.setKmlFromAssetFile("fujimoto.kml");
			mKmlParser.setKmlFromAssetFile("keisho.kml");
		}else{
			mKmlParser.setKmlFromAssetFile("heiwa_wo_inoru_en.kml");
			mKmlParser.setKmlFromAssetFile("hibaku60_en.kml");
			mKmlParser.setKmlFromAssetFile("kioku_wo_uketsugu_en.kml");
			mKmlParser.setKmlFromAssetFile("photographs_en.kml");
			mKmlParser.setKmlFromAssetFile("video_shogen_en.kml");
			mKmlParser.setKmlFromAssetFile("himeguri_movie_en.kml");
			mKmlParser.setKmlFromAssetFile("fujimoto_en.kml");
		}

		// Runs once, after every file for the chosen locale has been added.
		mKmlParser.assignStyles();
	}

	public Map<Integer, KmlPlacemark> getKmlPlacemarks(){
		// Null is returned only when this is called before onCreate has built the parser.
		if(mKmlParser != null){
			return mKmlParser.getKmlPlacemarks();
		}else{
			return null;
		}
	}

	/**
	 * These forwarding methods use mKmlParser directly, without the null check that
	 * getKmlPlacemarks makes.
	 */
	public void setKmlPlacemark(int index, KmlPlacemark placemark){
		mKmlParser.setKmlPlacemark(index, placemark);
	}

	public void sortKmlPlacemark(boolean isDescend){
		mKmlParser.sortKmlPlacemark(isDescend);
	}

	public void setScreenOffset(){
		mKmlParser.setScreenOffset();
	}
}
