/*
 * Integer codes for device data types; ECISendData's parsed type defaults to 1, the
 * EDDT_wxWristBand value.
 */
package fentania.android.buletooth;

public class EmDeviceDataType {
  public static  int EDDT_manufatureSvr =0; //厂商自定制数据
  public static  int EDDT_wxWristBand =1; //微信智能手环协议
  public static  int EDDT_wxDeviceHtmlChatView =37198; //微信H5协议
}
