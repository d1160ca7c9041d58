/*
 * Turns each fix read from LocationData.current into travelled distance and KML placemarks.
 * updateLocation first adds the step from the last counted point, then adds a placemark once far
 * enough from the last one. The first call only seeds both anchor points. The first tracker built
 * sets the static instance and creates the shared Kml.
 */
package com.quavotro.rallycomputer;

import android.location.Location;

import com.quavotro.lib.location.LocationData;
import com.quavotro.rallycomputer.kml.Kml;
import com.quavotro.rallycomputer.localization.RallyUtil;

import org.osmdroid.util.GeoPoint;

public class TripTracker {

	public static TripTracker instance;
	public static Kml kml;
	
	private double tripDistance;
	private double distanceTotal;
	private GeoPoint lastPlacemarkPoint;
	private GeoPoint lastPoint;
	
	/**
	 * Later constructions leave instance and kml as they are and use the same Kml.
	 */
	public TripTracker(){
		
		if(instance==null){
			instance = this;
			kml = new Kml(RallyUtil.getText(37));
		}
	}
	
	public void addLocationPlacemark(){
		// The current fix goes in longitude-first order and is flagged true, unlike
		// addPlacemarkAt, which passes false.
		kml.addPlacemark(LocationData.current.getLongitude(),LocationData.current.getLatitude(), LocationData.current.getAltitude(), true);
	}
	public void addPlacemark(GeoPoint p){
		addPlacemarkAt(p.getLatitude(), p.getLongitude(), p.getAltitude());
	}	
	public void addPlacemarkAt(double lat,double lng, double alt){
		// The total is set before the placemark is added, so the Kml holds the current total at
		// that moment.
		kml.setDistanceTotal((int) distanceTotal);
		kml.addPlacemark(lng,lat,alt,false);
	}
	
	public void updateLocation(){
		GeoPoint gp = new GeoPoint(LocationData.current.getLatitude(), LocationData.current.getLongitude(), LocationData.current.getAltitude());
		accumulateDistance(gp);
		updatePlacemark(gp);
	}
	
	private void updatePlacemark(GeoPoint gp) {
		
		if(lastPlacemarkPoint!=null){
			
			double d = gp.distanceTo(lastPlacemarkPoint); 
			if (d >= RallyUtil.recordMaxDistance){
				recordPlacemark(gp);
			}
		}else{
			recordPlacemark(gp);
		}
	}

	private void recordPlacemark(GeoPoint gp) {
		lastPlacemarkPoint = new GeoPoint(gp.getLatitude(), gp.getLongitude());
		addPlacemark(gp);
	}

	private void accumulateDistance(GeoPoint gp) {
		
		if(lastPoint!=null){
			// GeoPoint.distanceTo gives whole metres; the step is measured with its fraction, so
			// the sums don't lose up to a metre a step.
			float[] step = new float[1];
			Location.distanceBetween(lastPoint.getLatitude(), lastPoint.getLongitude(), gp.getLatitude(), gp.getLongitude(), step);
			double d = step[0];
			// lastPoint moves only when a step counts, so small moves build up against one anchor:
			// with a 5 m minimum, points 2, 4 and 6 m away count 6 m on the third.
			if (d >= RallyUtil.recordMinDistance){
				tripDistance += d;
				distanceTotal += d;
					
				lastPoint = new GeoPoint(gp.getLatitude(), gp.getLongitude());
			}
		}else{
			lastPoint = new GeoPoint(gp.getLatitude(), gp.getLongitude());
		}
	}

	public int getTripDistance() {
		// The fraction is dropped, e.g. 12.9 returns 12.
		return (int) tripDistance;
	}
	public int getDistanceTotal() {
		return (int) distanceTotal;
	}
	
	public void resetTripDistance(){
		// Only the trip distance is cleared; the total and both anchor points keep their values.
		tripDistance = 0;
	}
	
}
