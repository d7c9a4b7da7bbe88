/*
 * Turns byte arrays into big-endian numbers and hex text. The number methods shift the result left
 * eight bits and OR in each byte masked to 0..255. The string methods join two-digit uppercase hex
 * pairs.
 */
package fentania.android.buletooth;

public class Convert {

	public static Long bytearrToLong(byte[] vB) {
		Long m = (long) 0;
		// Arrays longer than eight bytes skip the loop and return 0, as does an empty array;
		// {0x01,0x02} gives 0x0102 = 258.
		if (vB.length <= 8) {
			for (int i = 0; i < vB.length; i++) {
				m <<= 8;
				// The mask stops sign extension, so byte -1 adds only 0xFF.
				m |= vB[i] & 0xff;
			}
		}
		return m;
	}

	public static int bytearrToint(byte[] vB) {
		int m = 0;
		if (vB.length <= 4) {
			for (int i = 0; i < vB.length; i++) {
				m <<= 8;
				m |= vB[i] & 0xff;
			}
		}
		return m;
	}

	public static short bytearrToShort(byte[] vB) {
		short m = 0;
		if (vB.length <= 2) {
			for (int i = 0; i < vB.length; i++) {
				m <<= 8;
				// The compound assignment narrows back to short, so {0xFF,0xFF} yields -1.
				m |= vB[i] & 0xff;
			}
		}
		return m;
	}
	
	
	public static short bytearrToShort(byte[] vB,int start,int length) {
		short m = 0;
		if (length <= 2) {
			// A range running past the array end returns 0.
			if(vB.length>=start+length)
			for (int i = start; i < start+length; i++) {
				m <<= 8;
				m |= vB[i] & 0xff;
			}
		}
		return m;
	}

	public static String byteToHex(byte vB) {
		return String.format("%02X", vB);
	}

	public static String bytearrToMac(byte[] vB) {
		// A null or empty array returns null rather than "".
		String ret = null;
		if (vB != null) {
			for (int i = 0; i < vB.length; i++) {
				// A colon precedes every byte after the first, giving e.g. "AA:0B".
				if (ret != null)
					ret = ret + ":";
				if (ret == null)
					ret = Convert.byteToHex(vB[i]);
				else
					ret += Convert.byteToHex(vB[i]);
			}
		}
		return ret;
	}

	public static String bytearrToString(byte[] vB) {
		String ret = null;
		if (vB != null) {
			for (int i = 0; i < vB.length; i++) {
				if (ret != null)
					ret = ret + " ";
				if (ret == null)
					ret = Convert.byteToHex(vB[i]);
				else
					ret += Convert.byteToHex(vB[i]);
			}
		}
		return ret;
	}

	public static String bytearrToHexString(byte[] vB) {
		String ret = null;
		if (vB != null) {
			for (int i = 0; i < vB.length; i++) {
				if (ret == null)
					ret = Convert.byteToHex(vB[i]);
				else
					ret += Convert.byteToHex(vB[i]);
			}
		}
		return ret;
	}
}
