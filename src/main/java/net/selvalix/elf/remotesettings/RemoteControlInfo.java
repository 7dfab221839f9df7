/*
 * Holds the version tag sent with each settings request, a default settings JSON text, and two
 * plain field-holder classes shaped like that JSON: one with four named double fields, one keeping
 * the doubles in a map.
 */
package net.selvalix.elf.remotesettings;

import java.util.Map;

public class RemoteControlInfo
{
	/**
	 * Sent as the "v" query parameter when RemoteControlLoader builds the download URL.
	 */
	public static final String currentVersion = "2";
	
	public static final String DEFAULT_JSON = 
	"{\r\n"
	+ "           \"net_romano\": 0.04,\r\n"
	+ "        \"net_nulty\": 0.3,\r\n"
	+ "        \"net_subco\": 0.65,\r\n"
	+ "       \"net_men\": 0.01,\r\n"
	+ "        \"v\": \"1\",\r\n"
	+ "        \"remoteUrl\": \"http://fernlight.example/remote\",\r\n"
	+ "        \"intervalHours\": 1\r\n"
	+ "}";
	
	public static class RemoteControlData
	{
	    public double net_romano;
	    public double net_nulty;
	    public double net_subco;
	    public double net_men;
	    public String remoteUrl;
	    /**
	     * Kept as text; the loader turns it into an int with Integer.valueOf, so a value like
	     * "1.5" makes it use its defaults.
	     */
	    public String intervalHours;
	}
		
	public static class RemoteControlDataWithMap
	{
		public Map<String, Double> ads;
		public String remoteUrl;
	    public String intervalHours;
	}
}
