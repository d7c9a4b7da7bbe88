/*
 * Gives each stored device its own message thread, which routes traffic between the BLE link, the
 * device's WeiXinProtocol and DeviceManager. DeviceManager creates one linker per device, sets its
 * device, gatt and protocol, and forwards gatt-keyed events to SendMessage. The handler thread
 * then calls the protocol, writes bytes through BluetoothLeLink, or passes local data back up to
 * DeviceManager. The protocol must be set before any protocol-bound message is handled, and
 * Release ends the thread and drops every reference.
 */
package fentania.android.buletooth;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class DeviceLinker {
    /**
     * Shared counter that numbers each linker's queue name; each construction increments it once.
     */
    private static int id=1;
    private Device device = null;
    private BluetoothGatt gatt = null;
    private WeiXinProtocol protocol = null;
    private HandlerThread mMessageThreadHandler = null;
    private Handler mMesssageHandler = null;
    /**
     * Instance copy that the constructor suffixes with the counter, so the first linker's thread
     * is DeviceLinkerQueue_1 and the second is DeviceLinkerQueue_2.
     */
    private  String MESSAGE_QUEUE_NAME = "DeviceLinkerQueue_";
    private BluetoothLeLink mBluetoothLeLink = null;
    private DeviceManager mDeviceManager = null;

    /**
     * SENDRESULT, RECVDATA and SENDLOCALDATA are handed to the protocol under the same code,
     * SENDDATA goes to the BLE link and RECVLOCALDATA goes to DeviceManager.
     */
    public final int MESSAGE_SENDRESULT = 0x80000001;
    public final int MESSAGE_RECVDATA = 0x80000002;
    public final int MESSAGE_SENDDATA = 0x80000003;

    public final int MESSAGE_SENDLOCALDATA = 0x80000004;
    public final int MESSAGE_RECVLOCALDATA = 0x80000005;

    public final int MESSAGE_LOCALDATA_SEND = 0x80000006;
    public final int MESSAGE_SENDLOCALRESULT = 0x80000007;

    public DeviceLinker(DeviceManager deviceManager,BluetoothLeLink bluetoothLeLink)
    {
        LogManager.printf("DeviceLinker.Create");
        this.mBluetoothLeLink = bluetoothLeLink;
        this.mDeviceManager = deviceManager;
        MESSAGE_QUEUE_NAME +=id;
        id++;
        // This field is always null in a new object, so every linker starts its own HandlerThread
        // here. Because the Handler is bound to that thread's Looper, handleMessage runs off the
        // caller's thread and handles one message at a time.
        if(mMessageThreadHandler == null)
        {
            mMessageThreadHandler = new HandlerThread(MESSAGE_QUEUE_NAME);
            mMessageThreadHandler.start();
            mMesssageHandler = new Handler(mMessageThreadHandler.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MESSAGE_SENDRESULT:
                        {
                            protocol.sendMessage(MESSAGE_SENDRESULT, null);
                        }
                        break;
                        case MESSAGE_RECVDATA:
                        {
                            protocol.sendMessage(MESSAGE_RECVDATA, msg.obj);
                        }
                        break;
                        case MESSAGE_SENDDATA:
                        {
                            // Casts the payload to byte[] and writes it to the current gatt, which
                            // stays null until DeviceManagerThread connects this linker.
                            mBluetoothLeLink.sendData(gatt, (byte[]) msg.obj);
                        }
                        break;
                        case MESSAGE_SENDLOCALDATA:
                        {
                            protocol.sendMessage(MESSAGE_SENDLOCALDATA, msg.obj);
                        }
                        break;
                        case MESSAGE_RECVLOCALDATA:
                        {
                            // Local data goes back up to DeviceManager, whose handler passes it on
                            // to the service.
                            mDeviceManager.SendMessage(MESSAGE_RECVLOCALDATA,msg.obj);
                        }
                        break;
                        default:
                            super.handleMessage(msg);
                            break;
                    }
                }
            };
        }
    }

    /**
     * Dropped after Release, which clears the handler while a message in progress (an upload) may
     * still send.
     */
    public void SendMessage(int msgid,Object obj)
    {
        LogManager.printf("DeviceLinker.SendMessage");
        if(mMesssageHandler == null)
        {
            return;
        }
        Message msg = mMesssageHandler.obtainMessage(msgid,obj);
        mMesssageHandler.sendMessage(msg);
    }

    public Device getDevice() {
        LogManager.printf("DeviceLinker.getDevice");
        return device;
    }

    public void setDevice(Device dev) {
        LogManager.printf("DeviceLinker.setDevice");
        this.device = dev;
    }

    public BluetoothGatt getGatt() {
        LogManager.printf("DeviceLinker.getGatt");
        return gatt;
    }

    /**
     * DeviceManager keys its map by this gatt, so the linker must be removed from that map before
     * the gatt is replaced.
     */
    public void setGatt(BluetoothGatt gatt) {
        LogManager.printf("DeviceLinker.setGatt");
        this.gatt = gatt;
    }

    public WeiXinProtocol getProtocol() {
        LogManager.printf("DeviceLinker.WeiXinProtocol");
        return protocol;
    }

    public void setProtocol(WeiXinProtocol protocol) {
        LogManager.printf("DeviceLinker.setProtocol");
        this.protocol = protocol;
    }

    public void Release()
    {
        LogManager.printf("DeviceLinker:realise");
        // quit drops the messages still queued, since they would run with the fields below
        // cleared.
        mMessageThreadHandler.quit();
        mMessageThreadHandler = null;
        mMesssageHandler = null;
        mBluetoothLeLink = null;
        mDeviceManager = null;
        device = null;
        gatt = null;
        // Requires setProtocol to have run, since protocol is not null-checked here.
        protocol.Release();
        protocol = null;
    }
}
