package com.quavotro.rallycomputer.kml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A KML placemark: either the route path (a LineString) or a single point, with a name, a
 * description, an optional time stamp and the trip distance when it was made.
 */
@Root(name = "Placemark")
public class Placemark
{
	@Attribute(required = false)
	private int id;
	
	@Element(required = false)
	private String name;
	
	@Element(required = false)
	private String description;
	
	@Element(name = "Point", required = false)
	private Point point;
	
	@Element(name = "LineString", required = false)
	private LineString lineString;
	
	@Element(name = "TimeStamp", required = false)
	private TimeStamp timeStamp;
	
	@Element(required = false)
	private int distance;
	
	public Placemark()
	{
		// deserialization
	}
	
	public Placemark(int id, String name, String description)
	{
		this.id = id;
		this.name = name;
		this.description = description;
	}
	
	public int getId()
	{
		return id;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	/**
	 * A path gets the coordinates as its line string, anything else as its point.
	 */
	public void setCoordinates(Coordinates coordinates, boolean isPath)
	{
		if (isPath)
		{
			lineString = new LineString(coordinates);
		}
		else
		{
			point = new Point(coordinates);
		}
	}
	
	/**
	 * The point's coordinates, else the path's; an empty list (getPoint(0) gives null) when the
	 * placemark has neither.
	 */
	public Coordinates getCoordinates()
	{
		if (point != null && point.getCoordinates() != null)
		{
			return point.getCoordinates();
		}
		if (lineString != null && lineString.getCoordinates() != null)
		{
			return lineString.getCoordinates();
		}
		return new Coordinates();
	}
	
	public void setPoint(Point point)
	{
		this.point = point;
	}
	
	public Point getPoint()
	{
		return point;
	}
	
	public LineString getLineString()
	{
		return lineString;
	}
	
	public void setTimeStamp(TimeStamp timeStamp)
	{
		this.timeStamp = timeStamp;
	}
	
	public TimeStamp getTimeStamp()
	{
		return timeStamp;
	}
	
	/**
	 * Epoch milliseconds of the time stamp, or -1 without one.
	 */
	public long getTime()
	{
		return timeStamp == null || timeStamp.getWhen() == null ? -1 : timeStamp.getWhen().getTime();
	}
	
	public int getDistance()
	{
		return distance;
	}
	
	public void setDistance(int distance)
	{
		this.distance = distance;
	}
	
	public boolean hasPath()
	{
		return lineString != null;
	}
	
	public boolean hasPoint()
	{
		return point != null;
	}
}
