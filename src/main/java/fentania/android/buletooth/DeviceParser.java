package fentania.android.buletooth;

import java.util.HashMap;

/**
 * Base of the advert parsers. An advert is a run of [length][type][length-1 bytes] sections; the
 * manufacturer data (type 0xFF, key -1) is laid out as
 * company id (2) | kind (1) | flags (1, bit 0 = pressed) | battery (1) | version (1) | MAC (6).
 */
public abstract class DeviceParser {

	private static final int MAC_SIZE = 6;
	private static final int FIELDS_SIZE = 6;

	public abstract Device Parse(byte[] datarecord, int rssi);

	/**
	 * Sections by type as a signed byte (9 = complete local name, -1 = manufacturer data). Null for
	 * a malformed record or one without manufacturer data.
	 */
	protected HashMap<Integer, byte[]> UnpacketBLE(byte[] scanRecord) {
		if (scanRecord == null) {
			return null;
		}
		HashMap<Integer, byte[]> sections = new HashMap<Integer, byte[]>();
		int index = 0;
		while (index < scanRecord.length && scanRecord[index] != 0) {
			int length = scanRecord[index] & 0xff;
			if (index + length >= scanRecord.length) {
				return null;
			}
			byte[] value = new byte[length - 1];
			System.arraycopy(scanRecord, index + 2, value, 0, value.length);
			sections.put((int) scanRecord[index + 1], value);
			index += length + 1;
		}
		return sections.containsKey(-1) ? sections : null;
	}

	/**
	 * The MAC ends the data and gives the id; kind, press, battery and version come before it.
	 */
	protected Device parseSpecificData(Device dev, byte[] specificdata) {
		int macStart = Math.max(0, specificdata.length - MAC_SIZE);
		byte[] mac = new byte[specificdata.length - macStart];
		System.arraycopy(specificdata, macStart, mac, 0, mac.length);
		dev.id = Convert.bytearrToLong(mac);
		dev.mac = Convert.bytearrToMac(mac);
		if (specificdata.length >= FIELDS_SIZE + MAC_SIZE) {
			dev.kind = specificdata[2] & 0xff;
			dev.isPress = (specificdata[3] & 1) != 0;
			dev.batterylv = specificdata[4] & 0xff;
			dev.softwareVersion = String.valueOf(specificdata[5] & 0xff);
		}
		return dev;
	}
}
