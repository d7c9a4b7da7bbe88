/*
 * One stored recording. VideoListAdapter reads starttime and endtime as yyyy-MM-dd HH:mm:ss text.
 */
package com.fenvemex.skybo.data;

import java.io.Serializable;

public class CloudVideo implements Serializable {

	private static final long serialVersionUID = 78554755L;

	public String starttime;
	public String endtime;
	public int recordtype;

	public int fileid;
	public long filesize;

}
