package fentania.android.buletooth;

import android.util.Base64;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * The AirSync link of one device: reassembles the device's packets (8-byte BPFixHead, then the
 * body) from the received chunks, answers auth, init and data requests, pushes the page's data, and
 * sends every packet in 20-byte chunks, the next one when the previous write is done.
 */
public class WeiXinProtocol {

	private static final byte MAGIC = (byte) 0xFE;
	private static final int CHUNK_SIZE = 20;
	private static final short CMD_REQ_AUTH = 10001;
	private static final short CMD_REQ_SENDDATA = 10002;
	private static final short CMD_REQ_INIT = 10003;
	private static final short CMD_RESP_AUTH = 20001;
	private static final short CMD_RESP_SENDDATA = 20002;
	private static final short CMD_RESP_INIT = 20003;
	private static final short CMD_PUSH_RECVDATA = 30001;

	private DeviceLinker mLinker = null;
	private FIFOBuffer mRecvBuffer = new FIFOBuffer(0x10000);
	private LinkedList<byte[]> mSendChunks = new LinkedList<byte[]>();
	private boolean mWriting = false;

	public WeiXinProtocol(DeviceLinker linker) {
		LogManager.printf("WeiXinProtocol.Create");
		mLinker = linker;
	}

	/**
	 * Called on the linker's thread with a write done, a received chunk or data from the page.
	 */
	public void sendMessage(int msgid, Object obj) {
		if (msgid == mLinker.MESSAGE_SENDRESULT) {
			mWriting = false;
			sendNextChunk();
		} else if (msgid == mLinker.MESSAGE_RECVDATA) {
			mRecvBuffer.write((byte[]) obj);
			readPackets();
		} else if (msgid == mLinker.MESSAGE_SENDLOCALDATA) {
			sendPacket(CMD_PUSH_RECVDATA, (short) 0, new ECISendLocalData().encode((byte[]) obj));
		}
	}

	private void readPackets() {
		int headSize = BPFixHead.getSize();
		while (mRecvBuffer.length() >= headSize) {
			byte[] head = new byte[headSize];
			mRecvBuffer.peek(head, headSize);
			BPFixHead fixHead = BPFixHead.Serialize(head);
			int length = fixHead.getnLength() & 0xffff;
			// Not a packet start: drop what is buffered and wait for the next one.
			if (fixHead.getMagicNumber() != MAGIC || length < headSize) {
				mRecvBuffer.clear();
				return;
			}
			if (mRecvBuffer.length() < length) {
				return;
			}
			byte[] packet = new byte[length];
			mRecvBuffer.read(packet, length);
			onPacket(fixHead.getnCmdId(), fixHead.getNseq(), Arrays.copyOfRange(packet, headSize, length));
		}
	}

	private void onPacket(short cmdId, short seq, byte[] body) {
		LogManager.printf("WeiXinProtocol.onPacket " + cmdId);
		if (cmdId == CMD_REQ_AUTH) {
			// A new session: whatever was left to send belongs to the last one.
			mSendChunks.clear();
			mWriting = false;
			ECIAuth auth = new ECIAuth(body);
			auth.setSessionKey(new byte[0]);
			auth.setCustomData(new byte[0]);
			sendPacket(CMD_RESP_AUTH, seq, auth.createRsp());
		} else if (cmdId == CMD_REQ_INIT) {
			sendPacket(CMD_RESP_INIT, seq, new ECIInit(body).createRsp());
		} else if (cmdId == CMD_REQ_SENDDATA) {
			Device device = mLinker.getDevice();
			ECISendData sendData = new ECISendData(body, device.id);
			if (sendData.GetDeviceDataType() == EmDeviceDataType.EDDT_wxDeviceHtmlChatView) {
				DeviceInfo info = new DeviceInfo();
				info.Setid(device.id);
				info.Setbase64Data(Base64.encodeToString(sendData.GetData(), Base64.NO_WRAP));
				mLinker.SendMessage(mLinker.MESSAGE_RECVLOCALDATA, info);
			} else {
				byte[] rsp = sendData.createRsp();
				if (rsp != null) {
					sendPacket(CMD_RESP_SENDDATA, seq, rsp);
				}
			}
		}
	}

	private void sendPacket(short cmdId, short seq, byte[] body) {
		BPFixHead fixHead = new BPFixHead();
		fixHead.setMagicNumber(MAGIC);
		fixHead.setbVer((byte) 1);
		fixHead.setnLength((short) body.length);
		fixHead.setnCmdId(cmdId);
		fixHead.setNseq(seq);
		byte[] packet = new byte[BPFixHead.getSize() + body.length];
		System.arraycopy(fixHead.DeSerialize(), 0, packet, 0, BPFixHead.getSize());
		System.arraycopy(body, 0, packet, BPFixHead.getSize(), body.length);
		for (int i = 0; i < packet.length; i += CHUNK_SIZE) {
			mSendChunks.add(Arrays.copyOfRange(packet, i, Math.min(packet.length, i + CHUNK_SIZE)));
		}
		if (!mWriting) {
			sendNextChunk();
		}
	}

	private void sendNextChunk() {
		byte[] chunk = mSendChunks.poll();
		mWriting = chunk != null;
		if (chunk != null) {
			mLinker.SendMessage(mLinker.MESSAGE_SENDDATA, chunk);
		}
	}

	public void Release() {
		LogManager.printf("WeiXinProtocol.Release");
		mRecvBuffer.clear();
		mSendChunks.clear();
		mWriting = false;
	}
}
