/*
 * Handles a data request from a device. The constructor decodes it into a tag-to-value map,
 * reading the data type (tag 24) and the payload (tag 18). createRsp forwards the payload to a web
 * service and wraps the service's reply as the response. The upload account is cached in the
 * BusinessConfig singleton and fetched through BusinessGetAccount only when that cache is empty.
 * createRsp returns null when there is no account or no reply.
 */
package fentania.android.buletooth;

import fentania.android.web.BusinessConfig;
import fentania.android.web.BusinessGetAccount;
import fentania.android.web.BusinessProvider;
import fentania.android.web.BusinessUploadData;

import android.util.Base64;

import java.util.HashMap;

public class ECISendData {

	private ProtocolParse protocolParse = null;


	private ProtocolParseCallback callback = null;
	private byte[] sendData = null;
	private byte[] baseRsp = null;
	public final short TAG_DATA = 0x12;
	public final short TAG_BASERSP = 0x0a;
	
    /**
     * Filled by the parse callback; a tag seen twice keeps its last value.
     */
    private HashMap<Integer, byte[]> tagValueList = null;
    /**
     * Stays 1 when the request has no type field.
     */
    private int deviceDataType = 1;
    private long Deviceid = 0;
    
    private final int TAG_SendDataRequest_BaseRequest = 10;
    private final int TAG_SendDataRequest_Data = 18;
    private final int TAG_SendDataRequest_Type = 24;
    private final int TAG_SendDataResponse_BaseResponse = 10;
    private final int TAG_SendDataResponse_Data = 18;

	public ECISendData(byte[] data,long deviceid) {
		LogManager.printf("ECISendData.Create");
		Deviceid = deviceid;
		tagValueList = new HashMap<Integer, byte[]>();
		callback = new ProtocolParseCallback() {

			@Override
			public void OnParse(int tag, int length, byte[] data) {
                // Keys are the int tags from deCode, so lookups must use int tags.
                tagValueList.put(tag, data);
			}
		};
		protocolParse = new ProtocolParse(callback);
		protocolParse.deCode(data);
		
		// Tag 24 (0x18) is a fixed-length tag in ProtocolParse, so typearr holds the raw
		// length-style bytes rather than a length-prefixed value.
		byte[] typearr = tagValueList.get(TAG_SendDataRequest_Type);
		if (typearr != null){
			deviceDataType = Convert.bytearrToint(typearr);
		}
		
		// Base response is two bytes, 8 then 0.
		baseRsp = new byte[2];
		baseRsp[0] = 8;
		setBaseRsp(baseRsp);
		
	}
	public  int GetDeviceDataType(){
		return deviceDataType;
	}
	
	public byte[] GetData(){
		
		// Empty when the request had no data field or an empty one, which the parser skips.
		byte[] ret = tagValueList.get(TAG_SendDataRequest_Data);
		
		return ret == null ? new byte[0] : ret;
	}
	
	
	private void LoadAccount(){
		BusinessConfig config = BusinessConfig.getInstance();
		
		BusinessGetAccount account = BusinessProvider.CreateBusinessGetAccount();
		String AccountValue = (String)account.execute();
		config.SetAccount(AccountValue);
	}
	
	private byte[] upload(byte[] data){
		byte[] retdata = null;
		BusinessConfig config = BusinessConfig.getInstance();
		// An empty account means none is cached yet, so one is fetched before the upload.
		if (config.GetAccount().equals("")){
			LoadAccount();
		}
		// If the account is still empty after fetching, the upload is skipped and null is
		// returned.
		if (!config.GetAccount().equals("")){
			// NO_WRAP keeps the encoded payload free of line breaks.
			String base64data  = Base64.encodeToString(data,Base64.NO_WRAP);
			BusinessUploadData uploadData = BusinessProvider.createBusinessUploadData();
			uploadData.put("account", config.GetAccount());
			// Device ID is sent as its decimal string.
			uploadData.put("device_id",String.valueOf(Deviceid));
			uploadData.put("data", base64data);
			String base64Resp = (String)uploadData.execute();
			// An empty service reply also yields null.
			if (!base64Resp.equals("")){
				retdata = Base64.decode(base64Resp, Base64.DEFAULT);
			}
		}
		return retdata;
	}

	public byte[] createRsp() {
		byte[] data = new byte[1024];
		int index = 0;
		LogManager.printf("ECISendData.createRsp");
		// Each call uploads again and overwrites sendData.
		sendData = upload(GetData());
		byte[] ret;
		// Without an upload result there is no response at all, rather than one with an empty data
		// field.
		if (sendData == null){
			ret = null;
		}else{
			// Base response first, then the service's bytes under tag 0x12 with an enCode length
			// prefix; both must fit the 1024-byte buffer.
			index = protocolParse.enCode(TAG_BASERSP, baseRsp, data, index);
			index = protocolParse.enCode(TAG_DATA, sendData, data, index);
			ret = new byte[index];
			System.arraycopy(data, 0, ret, 0, index);
		}
		return ret;
	}

	public byte[] getSendData() {
		LogManager.printf("ECISendData.getSendData");
		return sendData;
	}

	public void setSendData(byte[] sendData) {
		LogManager.printf("ECISendData.setSendData");
		this.sendData = sendData;
	}

	public byte[] getBaseRsp() {
		LogManager.printf("ECISendData.getBaseRsp");
		return baseRsp;
	}

	public void setBaseRsp(byte[] baseRsp) {
		LogManager.printf("ECISendData.setBaseRsp");
		this.baseRsp = baseRsp;
	}
}
