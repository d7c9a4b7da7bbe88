/*
 * Holds the 8-byte fixed header of a message: a magic byte, a version byte and three 16-bit fields
 * for total length, command id and sequence number. Serialize builds a header from the first 8
 * bytes of a buffer, and DeSerialize writes one back out with each 16-bit field high byte first.
 */
package fentania.android.buletooth;

public class BPFixHead 
{
	
	/**
	 * Header length in bytes; setnLength adds it to the length it is given, and DeSerialize sizes
	 * its buffer by it.
	 */
	private static int   HEADSIZE = 8;  //sizeof(this);
	
	private byte 	magicNumber = 0;
	private byte    bVer = 0;  
    private short   nLength = 0; 
    private short   nCmdId = 0;
    private short   nseq = 0;

	public byte getMagicNumber() 
	{
		LogManager.printf("BPFixHead.getMagicNumber");
		return magicNumber;
	}

	public void setMagicNumber(byte magicNumber)
	{
		LogManager.printf("BPFixHead.setMagicNumber");
		this.magicNumber = magicNumber;
	}

	public byte getbVer()
	{
		LogManager.printf("BPFixHead.getbVer");
		return bVer;
	}

	public void setbVer(byte bVer) 
	{
		LogManager.printf("BPFixHead.setbVer");
		this.bVer = bVer;
	}


	public short getnLength() 
	{
		LogManager.printf("BPFixHead.getnLength" + nLength);
		return nLength;
	}

	public void setnLength(short nLength) 
	{
		LogManager.printf("BPFixHead.setnLength");
		// Stores the body length plus the 8 header bytes, so a 20-byte body gives 28; the sum is
		// cast to short, so bodies above 32759 bytes wrap negative.
		this.nLength = (short)(nLength + HEADSIZE);
	}

	public short getnCmdId() 
	{
		LogManager.printf("BPFixHead.getnCmdId");
		return nCmdId;
	}

	public void setnCmdId(short nCmdId) 
	{
		LogManager.printf("BPFixHead.setnCmdId");
		this.nCmdId = nCmdId;
	}

	public short getNseq()
	{
		LogManager.printf("BPFixHead.getNseq");
		return nseq;
	}

	public void setNseq(short nseq)
	{
		LogManager.printf("BPFixHead.setNseq");
		this.nseq = nseq;
	}

	public static int getSize() 
	{
		LogManager.printf("BPFixHead.getSize");
		return HEADSIZE;
	}
	
	/**
	 * data needs at least 8 bytes or the array reads throw. nLength is kept as read, without
	 * taking HEADSIZE off, so it matches what setnLength would store.
	 */
	public static BPFixHead Serialize(byte[] data)
	{
		BPFixHead ret = new BPFixHead();
		LogManager.printf("BPFixHead.Serialize");
		ret.magicNumber = data[0];
		ret.bVer = data[1];
		ret.nLength = Convert.bytearrToShort(data,2, 2);	    
		ret.nCmdId = Convert.bytearrToShort(data,4, 2);
		ret.nseq = Convert.bytearrToShort(data,6, 2);
		return ret;
	}
	
	public byte[] DeSerialize()
	{
		byte[] data = new byte[HEADSIZE];
		LogManager.printf("BPFixHead.DeSerialize");
		
		data[0] = magicNumber;
		data[1] = bVer;
		// High byte first: an nLength of 0x012C writes 0x01 then 0x2C.
		data[2] = (byte)(nLength>>8);
		data[3] = (byte)(nLength&0xff);
		data[4] = (byte)(nCmdId>>8);
		data[5] = (byte)(nCmdId&0xff);
		data[6] = (byte)(nseq>>8);
		data[7] = (byte)(nseq&0xff);
			
		return data;
	}
}
