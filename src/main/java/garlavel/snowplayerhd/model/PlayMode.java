/*
 * Serializable bundle of public fields with zero or empty defaults: viewType, channel item and
 * group ids, startPid, program item id and programDate.
 */
package garlavel.snowplayerhd.model;

import java.io.Serializable;

public class PlayMode implements Serializable {
	
	private static final long serialVersionUID = -4748046126416493380L;
	
	public int viewType = 0;
	
	public int channelItemID = 0;
	
	public int channelGroupID = 0;
	
	public long startPid = 0;
	
	public int programItemID = 0;
	
	public String programDate = "";
	
}
