/*
 * Keeps a list of lon, lat, alt points together with their KML text, one "lon,lat,alt" line per
 * point. Only the text is serialized: add appends to the list and rebuilds the text, while
 * getPoint and getPoints parse the text back into GeoPoint objects, so points loaded from a file
 * are reached only through the text.
 */
package com.quavotro.rallycomputer.kml;

import android.text.TextUtils;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root
public class Coordinates
{
	@Text
	private String coordinatesStr;
	
	/**
	 * Filled only by add; text set by deserialization is not parsed into it, so size returns 0 for
	 * a loaded instance.
	 */
	private ArrayList<double[]> coordinates = new ArrayList<double[]>();
	/**
	 * A value of -1 means getPoints(true) has not run yet; getPoints(false) leaves it as it is.
	 */
	private int distanceTotal = -1;
	
	public Coordinates()
	{
		//empty coordinate list
	}
	
	public Coordinates(double lon, double lat, double alt)
	{
		add(lon, lat, alt);
	}
	
	public void add(double lon, double lat, double alt)
	{
		coordinates.add(new double[] {lon, lat, alt});
		// The whole text is rebuilt on each add, so three adds format 1 + 2 + 3 = 6 lines in all.
		coordinatesStr = getCoordinatesStr(coordinates);
	}

	public boolean isEmpty()
	{
		return coordinatesStr == null || coordinatesStr.length() == 0;
	}
	
	public int size()
	{
		return coordinates == null ? 0 : coordinates.size();
	}
	
	public String getCoordinatesStr()
	{
		return coordinatesStr;
	}
	
	private static String getCoordinatesStr(ArrayList<double[]> coordinates)
	{
		// one "lon,lat,alt" line per point, with a dot as decimal separator
		StringBuffer coordinatesStr = new StringBuffer();
		for (int i = 0; i < coordinates.size(); i++)
		{
			double[] coords = coordinates.get(i);
			// String.format uses the default locale, which may write a comma decimal; the replace
			// turns 8,500000 back into 8.500000 so the comma stays the field separator.
			String lon = String.format("%.6f", coords[0]).replace(",", ".");
			String lat = String.format("%.6f", coords[1]).replace(",", ".");
			String alt = String.format("%.1f", coords[2]).replace(",", ".");
			coordinatesStr.append(lon).append(",").append(lat).append(",").append(alt).append("\n");
		}
		return coordinatesStr.toString();
	}
	
	public GeoPoint getPoint(int index)
	{
		GeoPoint geoPoint = null;
		
		if (!TextUtils.isEmpty(coordinatesStr))
		{
			// The text is split again on each call; an index past the last line throws
			// ArrayIndexOutOfBoundsException.
			String point = coordinatesStr.split("\n")[index];
			String[] values = point.split(",");
			double lon = Double.parseDouble(values[0]);
			double lat = Double.parseDouble(values[1]);
			double alt = Double.parseDouble(values[2]);
			// GeoPoint takes latitude first, the reverse of the KML field order.
			geoPoint = new GeoPoint(lat, lon, alt);
		}
		
		return geoPoint;
	}
	
	
	public ArrayList<GeoPoint> getPoints(boolean withDistance)
	{
		if (withDistance) distanceTotal = 0;
		
		// No text set gives no points, as getPoint gives none.
		String[] points = isEmpty() ? new String[0] : coordinatesStr.split("\n");
		ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
		double lastLat = Double.MIN_VALUE;
		double lastLon = Double.MIN_VALUE;
		for (int i = 0; i < points.length; i++)
		{
			String point = points[i];
			String[] values = point.split(",");
			double lon = Double.parseDouble(values[0]);
			double lat = Double.parseDouble(values[1]);
			double alt = Double.parseDouble(values[2]);
			GeoPoint geoPoint = new GeoPoint(lat, lon, alt);
			geoPoints.add(geoPoint);
			
			if (withDistance == true)
			{
				// Double.MIN_VALUE marks that there is no earlier point, so the first point adds
				// nothing; three points add two segment lengths.
				if (lastLon != Double.MIN_VALUE)
				{
					// The earlier point is built without altitude.
					distanceTotal += geoPoint.distanceTo(new GeoPoint(lastLat, lastLon));
				}
			}
			lastLat = lat;
			lastLon = lon;
		}

		return geoPoints;
	}

	public int getDistanceTotal()
	{
		// Computed only on the first call; later add calls leave the cached value as it is until
		// getPoints(true) runs again.
		if (distanceTotal == -1)
		{
			getPoints(true);
		}
		
		return distanceTotal;
	}
}
