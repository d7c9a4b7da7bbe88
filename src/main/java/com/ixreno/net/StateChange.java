/*
 * No-op DeviceCollectCallback; subclasses override OnNotify to receive service results.
 */
package com.ixreno.net;

import fentania.android.buletooth.DeviceCollectCallback;

public class StateChange implements DeviceCollectCallback{

	@Override
	public void OnNotify(String result) {
	}

}
