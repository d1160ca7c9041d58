/*
 * Adapts a DateFormat to Simple XML's Transform interface, so KML date text is parsed on read and
 * formatted on write with the same format.
 */
package com.quavotro.rallycomputer.kml;

import java.text.DateFormat;
import java.util.Date;

import org.simpleframework.xml.transform.Transform;

/**
 * Reads and writes dates in the KML with the given format.
 */
public class DateFormatTransformer implements Transform<Date>
{
	private final DateFormat dateFormat;
	
	public DateFormatTransformer(DateFormat dateFormat)
	{
		this.dateFormat = dateFormat;
	}
	
	@Override
	public Date read(String value) throws Exception
	{
		// parse throws ParseException when the text does not start with a date in this format, and
		// read passes it on.
		return dateFormat.parse(value);
	}
	
	@Override
	public String write(Date value) throws Exception
	{
		return dateFormat.format(value);
	}
}
