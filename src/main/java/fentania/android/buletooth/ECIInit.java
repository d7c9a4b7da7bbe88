/*
 * Builds the reply to an incoming init request. The constructor decodes the request through
 * ProtocolParse, prepares fixed field values and reads the current local time once. createRsp then
 * packs these fields, in one fixed order, into a byte array trimmed to size. The setters replace a
 * field's array reference, so a setter called before createRsp changes what it writes.
 */
package fentania.android.buletooth;

import java.util.Calendar;

public class ECIInit {

	private ProtocolParse protocolParse = null;

	private ProtocolParseCallback callback = null;
	private byte[] userID_High = null;

	private byte[] userID_Low = null;
	private byte[] challengeAnswer = null;
	private byte[] time = null;
	private byte[] baseRsp = null;
	/**
	 * Tags 0x10, 0x18 and 0x20 are written by enCode_fix with no length, and the other two by
	 * enCode with a length.
	 */
	public final short TAG_USERID_HIGH = 0x10;
	public final short TAG_USERID_LOW = 0x18;
	public final short TAG_CHALLENGEANSWEr = 0x20;
	public final short TAG_TIME = -30207;
	public final short TAG_BASERSP = 0x0a;

	public ECIInit(byte[] data) {
		LogManager.printf("ECIInit.Create");
		callback = new ProtocolParseCallback() {

			@Override
			public void OnParse(int tag, int length, byte[] data) {

			}
		};

		// The clock is read only here, so the time field reports construction time rather than the
		// moment createRsp runs, unless setTime replaces it.
		Calendar c = Calendar.getInstance();

		// Year is offset from 2000 to fit one byte, and month is shifted from Calendar's
		// zero-based value to 1 through 12.
		int year = c.get(Calendar.YEAR) - 2000;
		int month = c.get(Calendar.MONTH) + 1;
		int date = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		// DAY_OF_WEEK counts Sunday as 1, so this gives 0 for Sunday through 6 for Saturday; a
		// Wednesday gives 4 - 1 = 3.
		int week = c.get(Calendar.DAY_OF_WEEK) - 1;
		protocolParse = new ProtocolParse(callback);
		protocolParse.deCode(data);
		// Two-byte base response: first byte 8, second left 0 by array initialization.
		baseRsp = new byte[2];
		baseRsp[0] = 8;
		// A single zero byte.
		this.userID_High = new byte[1];
		// enCode_fix writes this array raw, so it must already be the whole encoded value,
		// including any continuation bits.
		this.userID_Low = new byte[] { (byte) 153, (byte) 223, (byte) 210,
				(byte) 217, (byte) 1 };
		this.challengeAnswer = new byte[] { (byte) 209, (byte) 187, (byte) 202,
				(byte) 191, 7 };

		// Seven bytes, seconds first and weekday last, each truncated to its low byte.
		this.time = new byte[] { (byte) second, (byte) minute, (byte) hour,
				(byte) date, (byte) month, (byte) year, (byte) week };

	}

	public byte[] createRsp() {
		// All fields share this scratch buffer, so the encoded reply must fit in 1024 bytes.
		byte[] data = new byte[1024];
		int index = 0;
		LogManager.printf("ECIInit.createRsp");
		// Each call returns the index where the next field starts, which fixes the wire order:
		// base response, user ID high, user ID low, challenge answer, time.
		index = protocolParse.enCode(TAG_BASERSP, baseRsp, data, index);

		index = protocolParse.enCode_fix(TAG_USERID_HIGH, userID_High, data,
				index);
		index = protocolParse.enCode_fix(TAG_USERID_LOW, userID_Low, data,
				index);
		index = protocolParse.enCode_fix(TAG_CHALLENGEANSWEr, challengeAnswer,
				data, index);
		index = protocolParse.enCode(TAG_TIME, time, data, index);

		// Trim to the bytes actually written.
		byte[] ret = new byte[index];
		System.arraycopy(data, 0, ret, 0, index);
		return ret;
	}

	public byte[] getUserID_High() {
		LogManager.printf("ECIInit.getUserID_High");
		return userID_High;
	}

	public void setUserID_High(byte[] userID_High) {
		LogManager.printf("ECIInit.setUserID_High");
		this.userID_High = userID_High;
	}

	public byte[] getUserID_Low() {
		LogManager.printf("ECIInit.getUserID_Low");
		return userID_Low;
	}

	public void setUserID_Low(byte[] userID_Low) {
		LogManager.printf("ECIInit.setUserID_Low");
		this.userID_Low = userID_Low;
	}

	public byte[] getChallengeAnswer() {
		LogManager.printf("ECIInit.getChallengeAnswer");
		return challengeAnswer;
	}

	public void setChallengeAnswer(byte[] challengeAnswer) {
		LogManager.printf("ECIInit.setChallengeAnswer");
		this.challengeAnswer = challengeAnswer;
	}

	public byte[] getTime() {
		LogManager.printf("ECIInit.getTime");
		return time;
	}

	public void setTime(byte[] time) {
		LogManager.printf("ECIInit.setTime");
		this.time = time;
	}
}
