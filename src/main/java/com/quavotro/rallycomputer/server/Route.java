package com.quavotro.rallycomputer.server;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One server route from the routes list of a route list reply, e.g.
 * &lt;route id="3" name="Trip" time="1:02:03" file_name="route_x.kml" file_size="1024" public="1"/&gt;.
 * The time is the text the server sends, shown as is.
 */
@Root(name="route")
public class Route
{
	@Attribute
	private long id;
	
	@Attribute(required=false)
	private String name;
	
	@Attribute(required=false)
	private String time;
	
	@Attribute(name="file_name", required=false)
	private String fileName;
	
	@Attribute(name="file_size", required=false)
	private long fileSize;
	
	/**
	 * Only the value 1 means public.
	 */
	@Attribute(name="public", required=false)
	private int publicFlag;
	
	public Route()
	{}
	
	public long getId()
	{
		return(id);
	}
	
	public String getName()
	{
		return(name);
	}
	
	public String getTimeStr()
	{
		return(time);
	}
	
	public String getFileName()
	{
		return(fileName);
	}
	
	public long getFileSize()
	{
		return(fileSize);
	}
	
	public boolean isPublic()
	{
		return(publicFlag == 1);
	}
}
