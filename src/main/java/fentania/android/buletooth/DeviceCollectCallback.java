package fentania.android.buletooth;

/**
 * 藍芽設備收集的通知回調
 *
 */
public interface DeviceCollectCallback {
	/**
	 * Implementations receive only the message type string, no device data.
	 */
	void OnNotify(String msgtype);
}
