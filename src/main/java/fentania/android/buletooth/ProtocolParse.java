/*
 * Encodes and decodes a tag-length-value byte format. Tags take one byte, or two when the first
 * byte has its high bit set. Lengths are 7-bit groups, low group first, where the high bit marks
 * that another byte follows. deCode walks the input and passes each field to the callback given at
 * construction. enCode writes tag, length and value, while enCode_fix writes tag and raw value for
 * fields whose value is itself the varint.
 */
package fentania.android.buletooth;

import java.util.HashMap;

public class ProtocolParse {
	/**
	 * Keys are the tags whose length bytes are the value itself; deCode checks only whether a key
	 * is present.
	 */
	HashMap<Integer, String> FixLengthTagList = null;
	ProtocolParseCallback protocolParseCallback;

	public ProtocolParse(ProtocolParseCallback callback) {
		LogManager.printf("ProtocolParse.Create");
		protocolParseCallback = callback;
		FixLengthTagList = new HashMap<Integer, String>();
		FixLengthTagList.put(0x18, "TAG_AuthRequest_ProtoVersion");
		FixLengthTagList.put(0x20, "TAG_AuthRequest_AuthProto");
		FixLengthTagList.put(0x28, "TAG_AuthRequest_AuthMethod");
	}

	public void deCode(byte[] data) {
		LogManager.printf("ProtocolParse.deCode");
		if (protocolParseCallback == null) {
			return;
		}
		Integer tag = 0;
		int index = 0;

		int lengthIndex = 0;
		byte[] arrlength = new byte[5];
		while (index < data.length) {
			tag = 0;
			lengthIndex = 0;
			// In a two-byte tag the first byte is sign-extended before the shift, so 0x81 0x02
			// gives -32510, the same int as short 0x8102 widened; this lets int tags match short
			// constants.
			if ((data[index] & 0x80) > 0) {
				tag = (int) (data[index]);
				index++;
				tag <<= 8;
				if (index >= data.length) {
					return;
				}
			}
			
			tag |= data[index] & 0xff;
			index++;		
			if (index >= data.length) {
				return;
			}
			// At most four continuation bytes fit before the final one; a longer run stops
			// decoding.
			while ((data[index] & 0x80) > 0) {
				if (lengthIndex >= arrlength.length - 1) {
					return;
				}
				arrlength[lengthIndex] = data[index];
				lengthIndex++;
				index++;
				if (index >= data.length) {
					return;
				}
			}
			arrlength[lengthIndex] = data[index];
			lengthIndex++;
			index++;
			// For a fixed tag, the collected varint bytes are the value and nothing further is
			// consumed.
			if (FixLengthTagList.get(tag) == null) {
				int length = 0;
				length = getLength(arrlength);
				// A negative or overrunning length stops decoding, and fields already reported
				// stay reported; a zero-length field is skipped with no callback.
				if (length < 0 || length > data.length - index) {
					return;
				}
				if (length > 0) {
					byte[] values = new byte[length];
					System.arraycopy(data, index, values, 0, length);

					protocolParseCallback.OnParse(tag, length, values);
				}
				index += length;

			} else {
				// For bytes 0x96 0x01 the callback gets length 2 and those two bytes.
				byte[] values = new byte[lengthIndex];
				System.arraycopy(arrlength, 0, values, 0, lengthIndex);
				protocolParseCallback.OnParse(tag, lengthIndex, values);
			}
		}
	}

	private int getLength(byte[] data) {
		int ret = 0;
		int index = 0;
		// Little-endian base 128: 0x96 0x01 gives 0x16 | 1 << 7 = 150; deCode always stores a
		// final byte without the high bit, which ends the loop.
		while ((data[index] & 0x80) > 0) {
			ret |= (data[index] & 0x7f) << (index * 7);
			index++;
		}
		ret |= (data[index] & 0x7f) << (index * 7);
		LogManager.printf(Convert.bytearrToString(data));
		LogManager.printf("ProtocolParse.getLength" + ret);
		return ret;
	}

	private int getvalue(byte[] data) {
		return getLength(data);
	}

	/**
	 * Returns the index just past the length bytes; 150 becomes 0x96 0x01, and 0 becomes one 0x00
	 * because the loop runs at least once.
	 */
	private int setLength(int length, byte[] out, int index) {
		int i = index;
		LogManager.printf("ProtocolParse.setLength");
		// 7-bit groups, low first; every byte but the last gets the continuation bit
		do {
			out[i] = (byte) (length & 0x7f);
			if (i > index) {
				out[i - 1] |= 0x80;
			}
			length >>= 7;
			i++;
		} while (length > 0);

		return i;
	}

	/**
	 * Returns the index just past the value, ready for the next field; out must have room for it.
	 */
	public int enCode(short tag, byte[] data, byte[] out, int index) {
		LogManager.printf("ProtocolParse.enCode");
		// tag is sign-extended here, so a negative short sets these bits and gets the two-byte
		// form that deCode reads.
		if ((tag & 0xff00) > 0) {
			out[index] = (byte) (tag >> 8);
			index++;
		}
		out[index] = (byte) (tag & 0xff);
		index++;
		index = setLength(data.length, out, index);
		System.arraycopy(data, 0, out, index, data.length);

		return (index + data.length);
	}

	/**
	 * No length is written, so data must already be the complete varint that deCode reads back as
	 * a fixed tag's value.
	 */
	public int enCode_fix(short tag, byte[] data, byte[] out, int index) {
		LogManager.printf("ProtocolParse.enCode_fix");
		if ((tag & 0xff00) > 0) {
			out[index] = (byte) (tag >> 8);
			index++;
		}

		out[index] = (byte) (tag & 0xff);

		index++;
		System.arraycopy(data, 0, out, index, data.length);

		return (index + data.length);
	}
}
