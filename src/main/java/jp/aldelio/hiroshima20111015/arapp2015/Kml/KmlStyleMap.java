/*
 * Picks the style reference of a style map's "normal" pair. endKey sets a mark when the key text
 * is exactly "normal", and the following endStyleID stores that reference without '#' and consumes
 * the mark.
 */
package jp.aldelio.hiroshima20111015.arapp2015.Kml;

import java.util.EnumSet;

public class KmlStyleMap extends KmlElement
{
	protected enum Flag {
		inKey,
		inStyleID,
		inStyleIDNormal,
	}
	protected EnumSet<Flag> mFlags = EnumSet.noneOf(Flag.class);

	private static final String KEY_VALUE_NORMAL = "normal";

	public String key;
	public String styleID;

	public KmlStyleMap(String identifier)
	{
		super(identifier);
	}

	public boolean canAddString()
	{
		return mFlags.contains(Flag.inKey) || mFlags.contains(Flag.inStyleID);
	}

	public void beginKey()
	{
		mFlags.add(Flag.inKey);
	}
	public void endKey() {
		// The match is exact and case-sensitive; any other key, such as "highlight", leaves the
		// mark unset, so its style reference is dropped.
		if(KEY_VALUE_NORMAL.equals(accumlation))
		{
			mFlags.add(Flag.inStyleIDNormal);
		}
		mFlags.remove(Flag.inKey);
		clearString();
	}

	public void beginStyleID()
	{
		mFlags.add(Flag.inStyleID);
	}

	public void endStyleID() {
		mFlags.remove(Flag.inStyleID);
		if (mFlags.contains(Flag.inStyleIDNormal))
		{
			mFlags.remove(Flag.inStyleIDNormal);
			styleID = accumlation.replace("#", "");
		}
		clearString();
	}

}
