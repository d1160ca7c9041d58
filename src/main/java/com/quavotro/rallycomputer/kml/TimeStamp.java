/*
 * Holds the one date of a KML placemark as a when element; the no-argument constructor, which
 * deserialization also uses, starts it at the current time.
 */
package com.quavotro.rallycomputer.kml;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class TimeStamp
{
	@Element
	private Date when;
	
	public TimeStamp()
	{
		when = new Date();
	}
	
	public TimeStamp(long time)
	{
		when = new Date(time);
	}
	
	public TimeStamp(Date time)
	{
		when = time;
	}
	
	public Date getWhen()
	{
		return when;
	}
	
	public void setWhen(Date when)
	{
		this.when = when;
	}
}
