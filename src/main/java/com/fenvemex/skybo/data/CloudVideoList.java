/*
 * Recording list for one ipcId and chnId pair, with each file given as a CloudVideo.
 */
package com.fenvemex.skybo.data;

import java.io.Serializable;
import java.util.List;

public class CloudVideoList implements Serializable {

	private static final long serialVersionUID = 78514756L;

	public String ipcId;
	public int chnId;
	public List<CloudVideo> fileList;

}
