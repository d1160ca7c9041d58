package com.quavotro.rallycomputer.kml;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The KML document: the route's placemarks, its creation time and its total distance.
 */
@Root(name = "Document")
public class Document
{
	/**
	 * Kml works on this list object itself, so placemarks it adds are serialized.
	 */
	@ElementList(inline = true, entry = "Placemark", required = false)
	private ArrayList<Placemark> placemarks = new ArrayList<Placemark>();
	
	/**
	 * Epoch milliseconds of the document's creation; a read replaces it with the stored value.
	 */
	@Element(required = false)
	private long time = System.currentTimeMillis();
	
	@Element(required = false)
	private int distance;
	
	public Document()
	{
	}
	
	public ArrayList<Placemark> getPlacemarks()
	{
		return placemarks;
	}
	
	public long getTime()
	{
		return time;
	}
	
	public int getDistance()
	{
		return distance;
	}
	
	public void setDistance(int distance)
	{
		this.distance = distance;
	}
}
