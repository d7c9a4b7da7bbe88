/*
 * Pairs a GATT connection with the payload posted to the device manager for it.
 */
package fentania.android.buletooth;

import android.bluetooth.BluetoothGatt;

public class BluetoothData
{
	public BluetoothGatt gatt;
	public Object data;
}
