package fentania.android.buletooth;

/**
 * 找到的設備類,數據結構體
 *
 */
public class Device {

	/**
	 * 設備的編號
	 */
	public Long id=null;
	
	/**
	 * 設備的名稱
	 */
	public String name=null;
	
	/**
	 * 設備訊號強度
	 */
	public int rssi=0;
	
	/**
	 * 設備類型
	 */
	public int kind=-1;
	
	/**
	 * 電池電量
	 */
	public int batterylv=0;

	/**
	 * 軟体版本
	 */
	public String softwareVersion=null;
	
	/**
	 * 藍芽是否被按下
	 */
	public Boolean isPress=false;
	
	/**
	 * 藍芽Mac
	 */
	public String mac=null;
	
	/**
	 * 藍芽信號接收原始數據
	 */
	public byte[] userdata=null;
	
}
