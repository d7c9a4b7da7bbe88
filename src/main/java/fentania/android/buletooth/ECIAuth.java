/*
 * Handles an auth message. The constructor runs ProtocolParse over the incoming bytes with a
 * callback that ignores every field, so nothing from the message is kept. createRsp encodes a
 * reply of three tagged fields, base response, session key and custom data, in that order.
 */
package fentania.android.buletooth;

public class ECIAuth {

    private ProtocolParse protocolParse = null;
    private ProtocolParseCallback callback = null;
    private byte[] sessionKey = null;
    private byte[] customData = null;
    private byte[] baseRsp = null;

    public final short TAG_SESSIONKEY = 18;
    public final short TAG_CUSTOMDATA = 11;
    public final short TAG_BASERSP = 10;
    public ECIAuth(byte[] message)
    {
        LogManager.printf("ECIAuth.Create");
        callback = new ProtocolParseCallback() {
            @Override
            public void OnParse(int tag, int valuelen, byte[] value) {

            }
        };
        protocolParse = new ProtocolParse(callback);
        protocolParse.deCode(message);
        // The base response is a fixed two-byte value; session key and custom data stay null until
        // their setters run.
        baseRsp = new byte[] {0x08,0x00};
    }

    public byte[] createRsp()
    {
        // Fixed 1024-byte scratch buffer. Each enCode call takes the offset returned by the
        // previous one, and the result is trimmed to the final offset.
        byte[] temp = new byte[1024];
        int code_len = 0;
        LogManager.printf("ECIAuth.createRsp");
        code_len = protocolParse.enCode(TAG_BASERSP,baseRsp,temp,code_len);
        code_len = protocolParse.enCode(TAG_SESSIONKEY,sessionKey,temp,code_len);
        code_len = protocolParse.enCode(TAG_CUSTOMDATA,customData,temp,code_len);
        byte[] res = new byte[code_len];
        System.arraycopy(temp,0,res,0,code_len);
        return res;
    }

    public byte[] getSessionKey() {
        LogManager.printf("ECIAuth.getSessionKey");
        return sessionKey;
    }

    public void setSessionKey(byte[] sessionKey) {
        LogManager.printf("ECIAuth.setSessionKey");
        this.sessionKey = sessionKey;
    }

    public byte[] getCustomData() {
        LogManager.printf("ECIAuth.getCustomData");
        return customData;
    }

    public void setCustomData(byte[] customData) {
        LogManager.printf("ECIAuth.setCustomData");
        this.customData = customData;
    }
}
