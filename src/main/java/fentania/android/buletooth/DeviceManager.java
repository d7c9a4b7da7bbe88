/*
 * Keeps the process-wide list of known devices, with one DeviceLinker each, and a map from each
 * connected BluetoothGatt to its linker. initialize loads the account's devices and starts a
 * message thread that routes gatt-keyed BLE events to the matching linker and handles bind and
 * unbind requests. It then starts DeviceManagerThread, which connects the devices in turn. Linkers
 * enter the list when they are loaded or bound, and enter the map only after DeviceManagerThread
 * gives them a gatt. Release stops both threads and nulls the list and map, so initialize must run
 * again before reuse.
 */
package fentania.android.buletooth;

import fentania.android.web.BusinessConfig;
import fentania.android.web.BusinessGetAccount;
import fentania.android.web.BusinessGetDeviceinfo;
import fentania.android.web.BusinessProvider;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceManager {
    /**
     * The singleton and the shared collections are static, so they outlive any one instance; the
     * list and map stay null until initialize and return to null after Release.
     */
    private static DeviceManager mdeviceManager = null;
    private static BluetoothLeLink mBluetoothLeLink = null;
    private static DeviceCollectService mservice = null;
    private static ArrayList<DeviceLinker> mDevices = null;
    /**
     * Round-robin cursor for getDeviceLinker; it resets to 0 once it reaches the list size.
     */
    private static int deviceLinkerIndex = 0;
    /**
     * Keyed by the gatt object a linker was connected with, so a linker whose gatt is replaced
     * must be removed under its old key first.
     */
    private static HashMap<BluetoothGatt,DeviceLinker> mDeviceLinkerHashMap = null;
    public final int MESSAGE_SENDRESULT = 0x80000001;
    public final int MESSAGE_RECVDATA = 0x80000002;
    public final int MESSAGE_SENDDATA = 0x80000003;

    public final int MESSAGE_SENDLOCALDATA = 0x80000004;
    public final int MESSAGE_RECVLOCALDATA = 0x80000005;
    public final int MESSAGE_BINDDEVICE = 0x80000006;
    public final int MESSAGE_UNBINDDEVICE = 0x80000007;
    private HandlerThread mMessageThreadHandler = null;
    private Handler mMesssageHandler = null;
    private DeviceManagerThread mDeviceManagerThread = null;
    private final String MESSAGE_QUEUE_NAME = "DeviceMessageQueue";
    /**
     * Taken by InsertDevice, RemoveDevice and getDeviceLinker, the last of which runs on
     * DeviceManagerThread.
     */
    private ReentrantLock lock = new ReentrantLock();

    public DeviceManager( DeviceCollectService service)
    {
        LogManager.printf("DeviceManager.DeviceManager");
        this.mservice = service;
    }

    /**
     * Creates the instance on the first call only; the service passed to any later call is
     * ignored.
     */
    public static DeviceManager getInstance( DeviceCollectService service)
    {
        LogManager.printf("DeviceManager.getInstance");
        if(mdeviceManager == null)
        {
            mdeviceManager = new DeviceManager(service);
        }
        return mdeviceManager;
    }

    /**
     * Returns false until initialize has created the message thread, and after Release.
     */
    public synchronized Boolean SendMessage(int Msgid,Object Data)
    {
        LogManager.printf("DeviceManager.SendMessage");
        if(mMesssageHandler == null)
        {
            return false;
        }
        Message mMsg = mMesssageHandler.obtainMessage(Msgid, Data);
        // Returns the Handler's own result, which is false when the looper is exiting.
        return  mMesssageHandler.sendMessage(mMsg);
    }

    public void initialize(BluetoothLeLink bluetoothLeLink)
    {
        LogManager.printf("DeviceManager.initialize");
        this.mBluetoothLeLink = bluetoothLeLink;

        // The list must exist before LoadDevices, which appends to it; an existing list is kept,
        // so its linkers survive a repeated initialize.
        if(mDevices == null)
        {
            mDevices = new ArrayList<DeviceLinker>();
        }

        if(mDeviceLinkerHashMap == null)
        {
            mDeviceLinkerHashMap = new HashMap<BluetoothGatt,DeviceLinker>();
        }

        LoadDevices();

        // The message thread is created after LoadDevices, so SendMessage returns false while
        // devices are still loading.
        if(mMessageThreadHandler == null)
        {
            mMessageThreadHandler = new HandlerThread(MESSAGE_QUEUE_NAME);
            mMessageThreadHandler.start();
            mMesssageHandler = new Handler(mMessageThreadHandler.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    BluetoothData Data = null;
                    DeviceLinker linker;
                    switch (msg.what) {
                        case MESSAGE_SENDRESULT:
                            Data =(BluetoothData) msg.obj;
                            // An event for a gatt that has no mapped linker is dropped.
                            linker = mDeviceLinkerHashMap.get(Data.gatt);
                            if(linker != null)
                                linker.SendMessage(linker.MESSAGE_SENDRESULT,null);
                        break;
                        case MESSAGE_RECVDATA:
                            Data =(BluetoothData) msg.obj;
                            linker = mDeviceLinkerHashMap.get(Data.gatt);
                            if(linker != null )
                                linker.SendMessage(linker.MESSAGE_RECVDATA,Data.data);
                            break;
                        case MESSAGE_SENDLOCALDATA:
                            Data =(BluetoothData) msg.obj;
                            linker = mDeviceLinkerHashMap.get(Data.gatt);
                            if(linker != null)
                                linker.SendMessage(linker.MESSAGE_SENDLOCALDATA,Data.data);
                        break;
                        case MESSAGE_RECVLOCALDATA:
                            // forward received local data to the service
                            mservice.SendMessage(mservice.MESSAGE_RECEIVEDATA_FROMDEVICE,msg.obj);
                            break;
                        case MESSAGE_BINDDEVICE:
                            Device dev = (Device)msg.obj;
                            // Binding an id already in the list adds nothing but still reports
                            // bind, so repeating a bind leaves one linker per id.
                            if(!IsExist( dev))
                            {
                                InsertDevice(dev);
                            }
                            DeviceState devstate = new DeviceState();
                            devstate.Setid(dev.id);
                            devstate.SetState("bind");
                            mservice.SendMessage(mservice.MESSAGE_DEVICEBIND_STATE_CHANGE, devstate);
                            break;
                        case MESSAGE_UNBINDDEVICE:
                            dev = (Device)msg.obj;
                            // An id that is not in the list is still reported as unbind.
                            if(IsExist( dev))
                            {
                                RemoveDevice(dev);
                            }
                            devstate = new DeviceState();
                            devstate.Setid(dev.id);
                            devstate.SetState("unbind");
                            mservice.SendMessage(mservice.MESSAGE_DEVICEBIND_STATE_CHANGE, devstate);
                            break;
                        default:
                            super.handleMessage(msg);
                            break;
                    }
                }
            };
        }

        if(mDeviceManagerThread == null)
        {
            // Started last, after the list is filled, because its loop pulls linkers through
            // getDeviceLinker.
            mDeviceManagerThread = new DeviceManagerThread(this,bluetoothLeLink,mservice);
            mDeviceManagerThread.start();
        }
    }

    private void ClearDeviceList()
    {
        // After this, getDeviceLinker returns null until initialize builds a new list.
        mDevices.clear();
        mDevices = null;
    }

    /**
     * Only linkers whose gatt reports STATE_CONNECTED are disconnected and released. Every entry
     * is then dropped from the map, and the map is set to null.
     */
    private void ClearDeviceLink() {
        DeviceLinker[] deviceLinkers = new DeviceLinker[mDeviceLinkerHashMap.size()];
        mDeviceLinkerHashMap.values().toArray(deviceLinkers);
        for(int i = 0 ; i < deviceLinkers.length ; i++)
        {
            if(mBluetoothLeLink.getStatus(deviceLinkers[i].getGatt()) == BluetoothProfile.STATE_CONNECTED)
            {
                mBluetoothLeLink.disConnect(deviceLinkers[i].getGatt());
                deviceLinkers[i].Release();
            }
        }
        mDeviceLinkerHashMap.clear();
        mDeviceLinkerHashMap = null;
    }

    public void Release()
    {
        LogManager.printf("DeviceManager:realise");
        // The message thread goes first, dropping what is queued, because its handler reads the
        // list and map. initialize starts a new one.
        if(mMessageThreadHandler != null)
        {
            mMessageThreadHandler.quit();
            mMessageThreadHandler = null;
            mMesssageHandler = null;
        }
        // Release must follow initialize, because the scan thread is terminated here without a
        // null check.
        mDeviceManagerThread.Terminate();
        mDeviceManagerThread = null;
        ClearDeviceList();
        ClearDeviceLink();
    }

    /**
     * Linear scan that compares device ids with equals; it needs the list created by initialize.
     */
    private Boolean IsExist( Device Newdevice)
    {
        for(int i = 0 ; i < mDevices.size();i++ )
        {
            if(mDevices.get(i).getDevice().id.equals(Newdevice.id))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a linker the same way LoadDevices does, with no gatt, so DeviceManagerThread connects
     * it when its turn comes.
     */
    private void InsertDevice(Device device)
    {
        lock.lock();
        try {
            DeviceLinker linker = new DeviceLinker(this, mBluetoothLeLink);
            WeiXinProtocol protocol = new WeiXinProtocol(linker);
            linker.setDevice(device);
            linker.setGatt(null);
            linker.setProtocol(protocol);
            mDevices.add(linker);
        }finally {
            lock.unlock();
        }
    }

    /**
     * Removes the first list entry with a matching id, then looks for a mapped linker with that
     * id. Only a mapped linker is removed from the map, disconnected and released. The early
     * return still runs the finally block, so the lock is released.
     */
    private void RemoveDevice(Device device)
    {
        lock.lock();
        try {
            for (int i = 0; i < mDevices.size(); i++) {
                if (mDevices.get(i).getDevice().id.equals(device.id)) {
                    mDevices.remove(i);
                    break;
                }
            }
            DeviceLinker[] deviceLinker = new DeviceLinker[mDeviceLinkerHashMap.size()];
            mDeviceLinkerHashMap.values().toArray(deviceLinker);
            for (int i = 0; i < deviceLinker.length; i++) {
                if (deviceLinker[i].getDevice().id.equals(device.id)) {
                    mDeviceLinkerHashMap.remove(deviceLinker[i].getGatt());
                    mBluetoothLeLink.disConnect(deviceLinker[i].getGatt());
                    deviceLinker[i].Release();
                    return;
                }
            }
        }finally {
            lock.unlock();
        }
    }

    /**
     * Runs synchronously inside initialize. An empty stored account triggers one account fetch; if
     * the account is still empty afterwards, no devices are loaded. A null or empty device list
     * leaves the list unchanged.
     */
    public void  LoadDevices()
    {
        BusinessConfig config = BusinessConfig.getInstance();
        LogManager.printf("DeviceManager.LoadDevices");

        if(config.GetAccount().equals(""))
        {
            BusinessGetAccount businessGetAccount = BusinessProvider.CreateBusinessGetAccount();
            String res = (String) businessGetAccount.execute();
            config.SetAccount(res);
        }

        if(!config.GetAccount().equals(""))
        {
            BusinessGetDeviceinfo businessGetDeviceinfo = BusinessProvider.CreateBusinessGetDeviceinfo();
            businessGetDeviceinfo.put("account", config.GetAccount());
            ArrayList<Device> devicelist = (ArrayList<Device>) businessGetDeviceinfo.execute();
            if (devicelist == null || devicelist.size() ==0)
            {
                return;
            }

            for (int i = 0; i < devicelist.size(); i++) {
                DeviceLinker linker = new DeviceLinker(this,mBluetoothLeLink);
                WeiXinProtocol protocol = new WeiXinProtocol(linker);
                linker.setDevice(devicelist.get(i));
                linker.setGatt(null);
                linker.setProtocol(protocol);
                mDevices.add(linker);
            }
        }
    }

    /**
     * Appends a linker for the device with no gatt, without checking for an existing id.
     */
    public void NewDevice(Device device)
    {
        LogManager.printf("DeviceManager.NewDevice");
        DeviceLinker linker = new DeviceLinker(this,mBluetoothLeLink);
        WeiXinProtocol protocol = new WeiXinProtocol(linker);
        linker.setDevice(device);
        linker.setGatt(null);
        linker.setProtocol(protocol);
        mDevices.add(linker);
    }

    /**
     * Returns the live list rather than a copy; it is null before initialize and after Release.
     */
    public ArrayList<DeviceLinker> getDeviceList()
    {
        return mDevices;
    }

    /**
     * Hands out linkers in turn: with three devices the cursor yields 0, 1 and 2, then wraps to 0.
     * If the list has shrunk below the cursor, it restarts at 0. Returns null when there is no
     * list or the list is empty.
     */
    public DeviceLinker getDeviceLinker()
    {
        lock.lock();
        try {
            if(mDevices == null)
            {
                return null;
            }
            else
            {
                if(mDevices.isEmpty())
                    return null;
                else
                {
                    if(deviceLinkerIndex >= mDevices.size())
                        deviceLinkerIndex = 0;
                    return mDevices.get(deviceLinkerIndex++);
                }
            }
        }finally {
            lock.unlock();
        }
    }

    public DeviceLinker getDeviceLinker(BluetoothGatt gatt)
    {
        LogManager.printf("DeviceManager.getDeviceLinker");
        // Returns null when the map is missing or empty, or when gatt is null.
        if(mDeviceLinkerHashMap == null || mDeviceLinkerHashMap.isEmpty() || gatt == null)
            return null;
        else return mDeviceLinkerHashMap.get(gatt);
    }

    public void putDeviceLinker(DeviceLinker deviceLinker)
    {
        LogManager.printf("DeviceManager.putDeviceLinker");
        // Keys the entry by the linker's current gatt, so setGatt must run before this.
        mDeviceLinkerHashMap.put(deviceLinker.getGatt(),deviceLinker);
    }

    public void removeDeviceLinker(DeviceLinker deviceLinker)
    {
        LogManager.printf("DeviceManager.removeDeviceLinker");
        mDeviceLinkerHashMap.remove(deviceLinker.getGatt());
    }

}
