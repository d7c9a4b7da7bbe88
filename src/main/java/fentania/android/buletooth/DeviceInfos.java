/*
 * Holds a list of DeviceInfo objects, which the constructor creates empty.
 */
package fentania.android.buletooth;

import java.util.ArrayList;

public class DeviceInfos {
    public ArrayList<DeviceInfo> deviceInfos = null;

    public DeviceInfos()
    {
        deviceInfos = new ArrayList<DeviceInfo>();
    }

}
