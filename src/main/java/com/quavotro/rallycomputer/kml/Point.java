package com.quavotro.rallycomputer.kml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A KML point: one "lon,lat,alt" entry in its coordinates.
 */
@Root(name = "Point")
public class Point
{
	@Element(name = "coordinates")
	private Coordinates coordinates;
	
	public Point()
	{
		// deserialization
	}
	
	public Point(Coordinates coordinates)
	{
		this.coordinates = coordinates;
	}
	
	public Coordinates getCoordinates()
	{
		return coordinates;
	}
}
