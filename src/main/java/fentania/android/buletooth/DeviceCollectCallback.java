package fentania.android.buletooth;

/**
 * 藍芽設備收集的通知回調
 *
 */
public interface DeviceCollectCallback {
	/**
	 * Implementations receive the event as text: a JSON object, or "Initialize" for the initialize result.
	 */
	void OnNotify(String result);
}
