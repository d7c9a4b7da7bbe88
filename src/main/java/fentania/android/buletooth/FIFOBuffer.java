/*
 * Fixed-size circular byte queue. write appends at bufferIn, read removes from bufferOut, and peek
 * copies from bufferOut without consuming. Both indices wrap to 0 at the end of the array.
 */
package fentania.android.buletooth;

public class FIFOBuffer {

	private byte[] Buffer = null; // 缓冲buffer
	private int bufferSize = 0; // 缓冲区大小
	private int bufferIn = 0; // 写数据指针
	private int bufferOut = 0; // 读数据指针
	/**
	 * Count of stored bytes; it tells full from empty when bufferIn equals bufferOut.
	 */
	private int bufferCnt = 0;

	public FIFOBuffer(int size) {
		LogManager.printf("FIFOBuffer.Create");
		bufferSize = size;
		bufferIn = 0;
		bufferOut = 0;
		bufferCnt = 0;
		Buffer = new byte[size];
	}

	public void write(byte[] data) {
		LogManager.printf("FIFOBuffer.write");
		if (data == null) {
			return;
		}
		// All or nothing: a chunk that does not fit is dropped entirely, never partly written.
		if (bufferCnt + data.length > bufferSize) {
			return;
		}
		int i = 0;
		while (i < data.length) {
			Buffer[bufferIn] = data[i];
			bufferIn++;
			i++;
			// Size 8: write 5 leaves bufferIn at 5; read 3 leaves a count of 2; writing 5 more
			// fills slots 5, 6, 7, 0 and 1, ending with bufferIn 2 and count 7.
			if (bufferIn >= bufferSize) {
				bufferIn = 0;
			}
		}
		bufferCnt += data.length;
	}

	public int read(byte[] data, int datasize) {
		LogManager.printf("FIFOBuffer.read");
		if (bufferCnt == 0) {
			return 0;
		}
		// Returns fewer bytes than asked when less is stored, and data must hold at least that
		// many.
		if (datasize > bufferCnt) {
			datasize = bufferCnt;
		}

		int i = 0;
		while (i < datasize) {
			data[i] = Buffer[bufferOut];
			bufferOut++;
			i++;
			if (bufferOut >= bufferSize) {
				bufferOut = 0;
			}
		}
		bufferCnt -= datasize;
		return datasize;
		
	}

	public int peek(byte[] data, int datasize) {
		LogManager.printf("FIFOBuffer.peek");
		if (bufferCnt == 0) {
			return 0;
		}
		if (datasize > bufferCnt) {
			datasize = bufferCnt;
		}
		int i = 0;
		int index = bufferOut;
		while (i < datasize) {
			data[i] = Buffer[index];
			index++;
			i++;
			if (index >= bufferSize) {
				index = 0;
			}
		}
		return datasize;
	}

	/**
	 * Resets only the indices; old bytes stay in the array but can no longer be reached.
	 */
	public void clear() {
		LogManager.printf("FIFOBuffer.clear");
		bufferIn = 0;
		bufferOut = 0;
		bufferCnt = 0;

	}

	public int length() {
		LogManager.printf("FIFOBuffer.length");
		return bufferCnt;
	}
}
