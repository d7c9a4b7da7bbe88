/*
 * Builds a Device from a BLE advertisement record only when the record's complete local name
 * equals the fixed name checked below and the record also has an entry under key -1; any other
 * record, or one UnpacketBLE cannot unpack, yields null.
 */
package fentania.android.buletooth;

import java.util.HashMap;

public class APParser extends DeviceParser
{
	@Override
	public Device Parse(byte[] datarecord, int rssi) 
	{
		LogManager.printf("APParser.Parse");
	
		Device device = null;
		HashMap<Integer,byte[]> datalist = UnpacketBLE(datarecord);
		if(datalist != null)
		{
			// 9: complete local name
			byte[] devicename = datalist.get(9);
			if(devicename!=null)
			{
				byte[] specificdata = datalist.get(-1);
				Device mDevice = new Device();
				mDevice.name = new String(devicename);
				if(mDevice.name.equals("CoCo+") && specificdata != null)
				{
					mDevice.rssi = rssi;
					mDevice = parseSpecificData(mDevice,specificdata);
					// The copy is taken after parseSpecificData, so userdata holds the raw key -1
					// bytes whatever that call returned; an empty entry leaves userdata as Device
					// created it.
					if(specificdata.length > 0)
					{
						mDevice.userdata = new byte[specificdata.length];
						System.arraycopy(specificdata,0, mDevice.userdata,0, specificdata.length);
					}
					mDevice.kind = 0xfe;
					device = mDevice;
				}				
			}
		}
		return device;
	}
}
