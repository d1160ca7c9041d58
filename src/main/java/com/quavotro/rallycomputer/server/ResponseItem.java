/*
 * One id/value attribute pair from a reply's item list; getValueInt returns Integer.MIN_VALUE when
 * value is null or not a valid integer.
 */
package com.quavotro.rallycomputer.server;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class ResponseItem
{
	@Attribute
	private int id;
	
	@Attribute
	private String value;
	
	public ResponseItem()
	{}
	
	public int getId()
	{
		return(id);
	}
	
	public String getValue()
	{
		return(value);
	}
	
	public int getValueInt()
	{
		int integer = Integer.MIN_VALUE;
		try{ integer = Integer.parseInt(value); }catch(Exception e){}
		
		return(integer);
	}
}
