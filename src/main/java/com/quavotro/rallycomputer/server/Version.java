/*
 * Version element of a status reply; all three attributes are required, so a missing one fails the
 * whole parse, and force_update counts only when it equals 1.
 */
package com.quavotro.rallycomputer.server;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="version")
public class Version
{
	@Attribute(name="code_server", required=true)
	private int codeServer;
	
	@Attribute(name="code_client", required=true)
	private int codeClient;
	
	@Attribute(name="force_update", required=true)
	private int forceUpdate;
	
	public Version()
	{}
	
	public int getCodeClient()
	{
		return(codeClient);
	}
	
	public int getCodeServer()
	{
		return(codeServer);
	}
	
	public boolean isForceUpdate()
	{
		return(forceUpdate == 1);
	}
}
