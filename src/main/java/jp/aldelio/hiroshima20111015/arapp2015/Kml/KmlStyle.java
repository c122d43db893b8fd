/*
 * Gathers the drawing attributes of one KML style from nested begin and end calls. Flags record
 * which elements are open, and the end methods convert the collected text into colors, a width,
 * booleans, an icon URL or a scale. The same color element is routed by its enclosing block, so
 * LineStyle or PolyStyle must still be open when endColor runs. Icon URL text is accepted only
 * under a selected icon, and a scale is kept only inside an icon style.
 */
package jp.aldelio.hiroshima20111015.arapp2015.Kml;

import java.util.EnumSet;

import jp.aldelio.hiroshima20111015.arapp2015.util.Utility;

public class KmlStyle extends KmlElement
{
	protected enum Flag {
		inLineStyle,
		inPolyStyle,
		inColor,
		inWidth,
		inFill,
		inOutline,
		inIconUrl,
		inIconSelected,
		inIconStyle,
		inIconScale,
	}
	protected EnumSet<Flag> mFlags = EnumSet.noneOf(Flag.class);

	public int strokeColor;
	public int fillColor;
	public float strokeWidth;
	public boolean fill;
	public boolean stroke;
	public String iconUrl;
	public float iconScale;

	public KmlStyle(String identifier)
	{
		super(identifier);
	}

	public boolean canAddString()
	{
		// Only leaf elements that carry text qualify; container flags such as inLineStyle or
		// inPolyStyle never allow text by themselves.
		return mFlags.contains(Flag.inColor)
				|| mFlags.contains(Flag.inWidth)
				|| mFlags.contains(Flag.inFill)
				|| mFlags.contains(Flag.inOutline)
				|| mFlags.contains(Flag.inIconUrl)
				|| mFlags.contains(Flag.inIconScale);
	}

	public void beginLineStyle()
	{
		mFlags.add(Flag.inLineStyle);
	}
	public void endLineStyle()
	{
		mFlags.remove(Flag.inLineStyle);
	}

	public void beginPolyStyle()
	{
		mFlags.add(Flag.inPolyStyle);
	}

	public void endPolyStyle()
	{
		mFlags.remove(Flag.inPolyStyle);
	}

	public void beginColor()
	{
		mFlags.add(Flag.inColor);
	}

	public void endColor()
	{
		mFlags.remove(Flag.inColor);

		// A color outside both blocks sets neither field and is simply cleared.
		if (mFlags.contains(Flag.inLineStyle))
			strokeColor = Utility.convertColorFromString(accumlation, false);
		else if (mFlags.contains(Flag.inPolyStyle))
			fillColor = Utility.convertColorFromString(accumlation, false);
		clearString();
	}

	public void beginWidth()
	{
		mFlags.add(Flag.inWidth);
	}

	public void endWidth()
	{
		mFlags.remove(Flag.inWidth);
		try
		{
			// Unparsable text such as "wide" prints a stack trace and falls back to a width of
			// 0.0.
			strokeWidth = Float.valueOf(accumlation);
		} catch (NumberFormatException e)
		{
			e.printStackTrace();
			strokeWidth = 0.0f;
		}
		clearString();
	}

	public void beginFill()
	{
		mFlags.add(Flag.inFill);
	}

	public void endFill()
	{
		mFlags.remove(Flag.inFill);
		// Boolean.valueOf gives true only for "true" in any letter case, so "1" and "0" both yield
		// false.
		fill = Boolean.valueOf(accumlation);
		clearString();
	}

	public void beginOutline()
	{
		mFlags.add(Flag.inOutline);
	}

	public void endOutline()
	{
		mFlags.remove(Flag.inOutline);
		stroke= Boolean.valueOf(accumlation);
		clearString();
	}

	public void beginIconSelected()
	{
		mFlags.add(Flag.inIconSelected);
	}
	public void endIconSelected()
	{
		mFlags.remove(Flag.inIconSelected);
	}

	public void beginIconUrl()
	{
		// Without the selected-icon context the URL flag is never set, so canAddString refuses
		// that element's text.
		if (mFlags.contains(Flag.inIconSelected))
		{
			mFlags.add(Flag.inIconUrl);
		}
	}
	public void endIconUrl()
	{
		mFlags.remove(Flag.inIconUrl);
		iconUrl = accumlation;
		clearString();
	}

	public void beginIconStyle()
	{
		mFlags.add(Flag.inIconStyle);
	}

	public void endIconStyle()
	{
		mFlags.remove(Flag.inIconStyle);
	}


	public void beginIconScale()
	{
		mFlags.add(Flag.inIconScale);
	}

	public void endIconScale()
	{
		mFlags.remove(Flag.inIconScale);
		// A scale outside an IconStyle is discarded. Inside one, a bad number such as "big" falls
		// back to 1.0.
		if (mFlags.contains(Flag.inIconStyle))
		{
			try
			{
				iconScale = Float.valueOf(accumlation);
			} catch (NumberFormatException e)
			{
				e.printStackTrace();
				iconScale = 1.0f;
			}
		}
		clearString();
	}
}
