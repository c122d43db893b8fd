/*
 * Tracks the boundaries of one KML polygon and keeps each ring's coordinates as raw accumulated
 * text rather than parsed points. Text is accepted only inside a linear ring. That text is read
 * when the enclosing outer or inner boundary ends, so the ring closes before its boundary.
 */
package jp.aldelio.hiroshima20111015.arapp2015.Kml;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class KmlPolygon extends KmlGeometry
{
	protected enum PolyFlag {
		inOuterBoundary,
		inInnerBoundary,
		inLinearRing,
	}
	protected EnumSet<PolyFlag> mPolyFlags = EnumSet.noneOf(PolyFlag.class);

	public String outerRing;
	/**
	 * Null until the first inner boundary ends; after that it holds one string per inner boundary,
	 * in document order.
	 */
	public List<String> innerRings = null;

	public KmlPolygon(String identifier)
	{
		super(identifier);
	}

	public boolean canAddString()
	{
		// Both this ring flag and the superclass condition must hold.
		return (mPolyFlags.contains(PolyFlag.inLinearRing) && super.canAddString());
	}

	public void beginOuterBoundary()
	{
		mPolyFlags.add(PolyFlag.inOuterBoundary);
	}

	public void endOuterBoundary()
	{
		mPolyFlags.remove(PolyFlag.inOuterBoundary);
		outerRing = accumlation;
		clearString();
	}

	public void beginInnerBoundary()
	{
		mPolyFlags.add(PolyFlag.inInnerBoundary);
	}

	public void endInnerBoundary()
	{
		mPolyFlags.remove(PolyFlag.inInnerBoundary);
		if (innerRings == null)
		{
			innerRings = new ArrayList<>();
		}
		innerRings.add(accumlation);
		clearString();
	}

	public void beginLinearRing()
	{
		mPolyFlags.add(PolyFlag.inLinearRing);
	}

	public void endLinearRing()
	{
		mPolyFlags.remove(PolyFlag.inLinearRing);
	}
}
