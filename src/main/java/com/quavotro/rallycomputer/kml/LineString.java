package com.quavotro.rallycomputer.kml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A KML line string: the route path, one "lon,lat,alt" line per point in its coordinates.
 */
@Root(name = "LineString")
public class LineString
{
	@Element(name = "coordinates")
	private Coordinates coordinates;
	
	public LineString()
	{
		// deserialization
	}
	
	public LineString(Coordinates coordinates)
	{
		this.coordinates = coordinates;
	}
	
	public Coordinates getCoordinates()
	{
		return coordinates;
	}
}
