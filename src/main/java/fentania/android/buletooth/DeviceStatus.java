/*
 * Turns a BluetoothProfile connection state code into a lowercase text label.
 */
package fentania.android.buletooth;

import android.bluetooth.BluetoothProfile;

public class DeviceStatus {
    public static String GetStatus(int status)
    {
        // Any code outside the four profile states keeps this default of disconnected.
        String StateStr = "disconnected";
        switch (status)
        {
            case BluetoothProfile.STATE_CONNECTED:
                StateStr = "connected";
            break;
            case BluetoothProfile.STATE_CONNECTING:
                StateStr = "connecting";
            break;
            case BluetoothProfile.STATE_DISCONNECTING:
                StateStr = "disconnecting";
            break;
            case BluetoothProfile.STATE_DISCONNECTED:
                StateStr = "disconnected";
            break;
        }
        return  StateStr;
    }
}
