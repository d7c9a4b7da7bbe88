/*
 * Turns a scanned record into a Device only when its 0x09 entry reads exactly "CoCo" and
 * parseSpecificData reports a press or kind 1. Every other record gives null.
 */
package fentania.android.buletooth;

import java.util.HashMap;

public class KidParser extends DeviceParser {

	@Override
	public Device Parse(byte[] datarecord, int rssi) {
		LogManager.printf("KidParser.Parse");
		HashMap<Integer, byte[]> datalist = UnpacketBLE(datarecord);
		if (datalist != null) {
			byte[] devicename = datalist.get(0x09);
			if (devicename != null) {
				// Entry -1 is passed to parseSpecificData and copied as userdata.
				byte[] specificdata = datalist.get(-1);

				Device mDevice = new Device();
				mDevice.name = new String(devicename);
				// Exact match, so a device named "CoCo+" is not accepted here.
				if (mDevice.name.equals("CoCo")) {
					mDevice.rssi = rssi;
					mDevice = parseSpecificData(mDevice, specificdata);
					if (specificdata.length > 0) {
						mDevice.userdata = new byte[specificdata.length];
						System.arraycopy(specificdata, 0, mDevice.userdata, 0,
								specificdata.length);
					}
					if (mDevice.isPress || mDevice.kind == 1) {
						return mDevice;
					}

				}
			}
		}
		return null;
	}
}
