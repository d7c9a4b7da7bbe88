/*
 * Background thread that waits for Bluetooth to be switched on, asks the service for one scan of
 * fixed length, then loops connecting the stored devices one at a time. Each turn takes the next
 * linker from DeviceManager in round-robin order. A linker whose gatt reports disconnected is
 * taken out of the gatt map and reconnected, and the new gatt is mapped again. The loop idles
 * while Bluetooth is off or no network is available, and it ends when Terminate clears the running
 * flag.
 */
package fentania.android.buletooth;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DeviceManagerThread extends Thread{
    private DeviceManager mDeviceManager = null;
    private BluetoothLeLink mBluetoothLeLink = null;
    private DeviceCollectService mService = null;
    /**
     * Set in the constructor and cleared only by Terminate; both loops check it on each turn.
     */
    private Boolean IsRuning= false;

    public DeviceManagerThread(DeviceManager deviceManager, BluetoothLeLink bluetoothLeLink, DeviceCollectService service)
    {
        LogManager.printf("DeviceManagerThread create");
        this.mDeviceManager = deviceManager;
        this.mBluetoothLeLink = bluetoothLeLink;
        this.mService = service;
        IsRuning = true;
    }

    private boolean isConn() {
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        boolean bisConnFlag = false;
        ConnectivityManager conManager =
                (ConnectivityManager) mService.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取网络连接管理的对象
        NetworkInfo network = conManager.getActiveNetworkInfo();
        if (network != null) {
            // 判断当前网络是否已经连接
            bisConnFlag = conManager.getActiveNetworkInfo().isAvailable();
        }
        return bisConnFlag;
    }

    public void Terminate()
    {
        IsRuning = false;
        // The interrupt wakes a pending sleep, so the loop sees the cleared flag without waiting
        // out the sleep.
        interrupt();
    }

    public void run()
    {
        if(mDeviceManager == null )
            return;

        while (IsRuning)
        {
            if (mBluetoothLeLink.BLESwitchStauts() == true)
                break;
            try {
                sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        try {
            // Startup timing is a 2 s pause, start scan, 10 s of scanning, stop scan, then another
            // 2 s pause, so the first connect runs about 14 s after Bluetooth turns on.
            LogManager.printf("TimeOutStart");
            sleep(2000);
            LogManager.printf("TimeOutEnd");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mService.SendMessage(mService.MESSAGE_STARTSCAN,null);
        try {
            LogManager.printf("TimeOutStart");
            sleep(10000);
            LogManager.printf("TimeOutEnd");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mService.SendMessage(mService.MESSAGE_STOPSCAN,null);
        try {
            LogManager.printf("TimeOutStart");
            sleep(2000);
            LogManager.printf("TimeOutEnd");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        while (IsRuning)
        {
            if(mBluetoothLeLink.BLESwitchStauts() == false)
            {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            //判断网络是否正常。
            if(isConn() == false)
            {
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                continue;
            }
            DeviceLinker linker = mDeviceManager.getDeviceLinker();
            // With no linker available, the loop retries at once without sleeping.
            if(linker == null)
            {
                continue;
            }
            else
            {
                // The map is keyed by gatt, so the entry is removed while the old gatt is still
                // set; nulling the gatt first would leave the stale entry behind.
                if(linker != null && linker.getGatt() != null  && mBluetoothLeLink.getStatus(linker.getGatt()) == BluetoothProfile.STATE_DISCONNECTED)
                {
                    mDeviceManager.removeDeviceLinker(linker);
                    linker.setGatt(null);
                }

                // A linker that has never been connected also takes this branch.
                if(linker.getGatt() == null)
                {
                    String address = linker.getDevice().mac;
                    // Connects by MAC and id; the returned gatt becomes both the linker's gatt and
                    // its map key.
                    linker.setGatt(mBluetoothLeLink.connect(address,linker.getDevice().id));
                    mDeviceManager.putDeviceLinker(linker);
                }
                // Each linker turn costs 10 s, so with three devices each one is checked about
                // every 30 s.
                try {
                    LogManager.printf("TimeOutStart");
                    sleep(10000);
                    LogManager.printf("TimeOutEnd");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        LogManager.printf("DeviceManagerThread:exit");
    }
}
