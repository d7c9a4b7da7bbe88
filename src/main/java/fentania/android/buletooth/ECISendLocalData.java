/*
 * Frames a payload between a fixed header and trailer, making the result always seven bytes longer
 * than the payload.
 */
package fentania.android.buletooth;

public class ECISendLocalData {

    public byte[] encode(byte[] data){

        //0A 00 12 data 18 91 4E
        int length = data.length + 7 ;
        byte[] ret = new byte[length];
        ret[0] = 0x0A;
        ret[1] = 0x00;
        ret[2] = 0x12;
        // With a single length byte, payloads over 127 bytes would not read back as one varint
        // length.
        ret[3] = (byte)data.length;
        System.arraycopy(data, 0, ret, 0 + 4, data.length);

        ret[length - 3] = 0x18;
        ret[length - 2] = (byte)0x91;
        ret[length - 1] = (byte)0x4E;

        return ret;
    }
}
