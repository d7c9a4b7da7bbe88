/*
 * Runs a bound Android service that puts a JSON string API in front of a Bluetooth LE layer.
 * Callers bind through LocalBinder, store settings with SetConfig, then call openWXDeviceLib,
 * which initializes the service on first use. Each later WX method parses a JSON request, checks
 * service_status, acts on the shared BluetoothLeLink and DeviceManager, and returns a JSON string
 * with an err_msg field. Events travel the other way: SendMessage queues a message on a dedicated
 * HandlerThread, and its handler turns each event into JSON for the matching registered callback,
 * so every callback runs on that thread. Release tears the parts down and returns the status to
 * STATUS_NONE.
 */
package fentania.android.buletooth;

import fentania.android.web.BusinessConfig;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;
import android.util.Base64;

import com.google.androidlib.json.JsonArrayWrapper;
import com.google.androidlib.json.JsonObjectWrapper;
import com.google.androidlib.json.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class DeviceCollectService extends Service
{
    /*声明service状态*/
    public static final int STATUS_NONE=0;  //未初始化
    /**
     * Set only when initialize has gone all the way through. While the status is STATUS_NONE,
     * every WX method except openWXDeviceLib, closeWXDeviceLib and getWXDeviceTicket answers with
     * fail_notInit.
     */
    public static final int STATUS_INIT=1;  //初始化完毕

    /**
     * Created in onCreate and returned unchanged by every onBind call, so all clients get the same
     * binder.
     */
    private IBinder MyBinder=null;
    /**
     * Both version strings are added to every openWXDeviceLib reply, whatever its outcome.
     */
    private final String MIN_VERSION="1";
    private final String MAX_VERSION="1";
    /**
     * Moves to STATUS_INIT as the last step of initialize and back to STATUS_NONE in Release.
     */
    private int service_status=STATUS_NONE;
    /**
     * Null until initialize succeeds, and set back to null when the link fails to initialize and
     * in Release. The WX methods reach it only after the status check, and the status is
     * STATUS_INIT only while the linker is set.
     */
    private BluetoothLeLink mLinker = null;
    private DeviceManager mDeviceManager = null;
    /**
     * The message thread and its handler are created together, once, in initialize, and dropped
     * together in Release. SendMessage treats a null handler as not running.
     */
    private HandlerThread mMessageThreadHandler = null;
    private Handler mMesssageHandler=null;
    /**
     * Name given to the message thread.
     */
    private final String MESSAGE_QUEUE_NAME = "DeviceCollectMessageQueue";

    //==============================================================================================
    //回调
    private DeviceCollectCallback iDeviceBindStateChangeCallback=null;
    private DeviceCollectCallback iDeviceBluetoothStateChangeCallback=null;
    private DeviceCollectCallback iDeviceStateChangeCallback=null;
    private DeviceCollectCallback iReceiveDataFromWXDeviceCallback=null;
    private DeviceCollectCallback iScanWXeviceResultCallback=null;
    private DeviceCollectCallback iInitiailizeResultCallback=null;
    //==============================================================================================

    //发送事件
    //==============================================================================================
    /* 消息定义*/
    public final int MESSAGE_DEVICEBIND_STATE_CHANGE =0x80000001;
    /**
     * These ids become Message.what values, and with the top bit set they are negative ints. They
     * are final with constant initializers, which lets the handler in initialize use them as case
     * labels.
     */
    public final int MESSAGE_DEVICEBLUETOOTH_STATE_CHANGE =0x80000002;
    public final int MESSAGE_DEVICE_STATE_CHANGE=0x80000003;
    public final int MESSAGE_RECEIVEDATA_FROMDEVICE=0x80000004;
    public final int MESSAGE_SCANRESULT=0x80000005;
    public final int MESSAGE_DEVICE_BINDSTATE_CHANGE=0x80000006;
    public final int MESSAGE_INITIALIZERESULT=0x80000007;
    public final int MESSAGE_STARTSCAN=0x80000008;
    public final int MESSAGE_STOPSCAN=0x80000009;
    //==============================================================================================

    @Override
    public void onCreate()
    {
        // The thread policy only logs disk and network access on the thread running onCreate. The
        // VM policy kills the process when a leaked SQLite object is found.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
        StrictMode.setThreadPolicy(policy);
        StrictMode.VmPolicy vmpolicy = new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build();
        StrictMode.setVmPolicy(vmpolicy);

        LogManager.printf("service start!!!");
        // Built before super.onCreate, so the binder exists before any bind can reach onBind.
        MyBinder = new LocalBinder();
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        LogManager.printf("DeviceCollectService.onBind");
        return MyBinder;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // All clients have unbound with unbindService()
        LogManager.printf("DeviceCollectService.onUnbind");
        // The default return is false, so the system does not call onRebind when clients bind
        // again.
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        LogManager.printf("DeviceCollectService.onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed, and a recreated
        // instance starts again in STATUS_NONE.
        return START_STICKY;
    }

    public String GetVersion()
    {
        // Versionn is the build string declared at the end of the class. It is separate from the
        // MIN_VERSION and MAX_VERSION values that are reported to callers.
        return Versionn;
    }

    //==============================================================================================
    //设置业务配置信息
    public void SetConfig(String mpid, String openid, String host)
    {
        // The values are stored in the shared BusinessConfig instance, not in this service, so
        // they outlive Release. initialize refuses to run while any of the three values is empty,
        // so this call must come first.
        BusinessConfig config = BusinessConfig.getInstance();
        config.SetMPID(mpid);
        config.SetOPENID(openid);
        config.SetHost(host);
    }
    //==============================================================================================

    //==============================================================================================
    //注册事件
    public void  RegisterEvent(DeviceCollectCallback bindStateChangeEvnet, DeviceCollectCallback bluetoothStateChangeEvnet, DeviceCollectCallback stateChangeEvnet, DeviceCollectCallback ReceiveDataEvnet, DeviceCollectCallback scanResultEvnet,DeviceCollectCallback serviceResultEvent)
    {
        // All six callbacks are replaced in one call. Passing null for one silences that event,
        // because each event method checks its callback before building any JSON. The callbacks
        // are invoked from the message thread, not from the caller's thread.
        iDeviceBindStateChangeCallback=bindStateChangeEvnet;
        iDeviceBluetoothStateChangeCallback=bluetoothStateChangeEvnet;
        iDeviceStateChangeCallback=stateChangeEvnet;
        iReceiveDataFromWXDeviceCallback=ReceiveDataEvnet;
        iScanWXeviceResultCallback=scanResultEvnet;
        iInitiailizeResultCallback=serviceResultEvent;
    }

    //==============================================================================================
    private void DeviceBindStateChangeCallbackEvent(DeviceState deviceState)
    {
        // The payload holds the string form of the id plus the raw state value; for example, id 12
        // gives "deviceId":"12".
        if(iDeviceBindStateChangeCallback!=null)
        {
            JsonObjectWrapper wrapper=new JsonObjectWrapper();
            try
            {
                wrapper.put("deviceId",deviceState.Getid().toString());
                wrapper.put("state",deviceState.GetState());

                iDeviceBindStateChangeCallback.OnNotify(wrapper.toString());

            }catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void DeviceBluetoothStateChangeCallbackEvent(String value)
    {
        // Wraps the given string under the key state before notifying.
        if(iDeviceBluetoothStateChangeCallback!=null)
        {
            JsonObjectWrapper wrapper = new JsonObjectWrapper();
            try
            {
                wrapper.put("state", value);
                iDeviceBluetoothStateChangeCallback.OnNotify(wrapper.toString());
            }catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void ScanWXeviceResultCallbackEvent(DeviceInfos deviceInfos)
    {
        if(iScanWXeviceResultCallback!=null)
        {
            // Builds the scan reply: each device becomes one object in the devices array, and the
            // whole array goes out in a single notification.
            JsonArrayWrapper arrayWrapper=new JsonArrayWrapper();

            for(int m=0;m<deviceInfos.deviceInfos.size();m++)
            {
                try
                {
                    JsonObjectWrapper jsonObject=new JsonObjectWrapper();
                    // A JSONException on one device is logged, and the loop goes on with the next
                    // device.
                    arrayWrapper.put(jsonObject);
                    // The key here is lowercase deviceid, unlike the deviceId used by the other
                    // events.
                    jsonObject.put("deviceid",deviceInfos.deviceInfos.get(m).Getid().toString());
                    // An empty broadcast string, which is the DeviceInfo default, leaves the key
                    // out altogether.
                    if(!"".equals(deviceInfos.deviceInfos.get(m).Getbase64BroadcastData()))
                    {
                        jsonObject.put("base64BroadcastData", deviceInfos.deviceInfos.get(m).Getbase64BroadcastData());
                    }

                }catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            JsonObjectWrapper wrapper=new JsonObjectWrapper();//只是为了格式化用
            try
            {
                wrapper.put("devices",arrayWrapper);
                // This path always sets isCompleted to "0".
                wrapper.put("isCompleted","0");
            }catch (JSONException e)
            {
                e.printStackTrace();
            }
            // The text pass removes every backslash, plus the quotes before a leading { or [ and
            // after a trailing } or ]. So a nested array written as a quoted string, such as
            // "devices":"[{\"deviceid\":\"5\"}]", comes out as "devices":[{"deviceid":"5"}].
            String rspsString= wrapper.toString().replace("\\", "").replace("\"{", "{").replace("}\"", "}").replace("\"[", "[").replace("]\"","]");
            iScanWXeviceResultCallback.OnNotify(rspsString);
        }
    }

    private void ServiceInitializeResultCallbackEvent(String content)
    {
        if(iInitiailizeResultCallback!=null)
        {
            // The content is forwarded untouched; initialize sends the text Initialize here.
            iInitiailizeResultCallback.OnNotify(content);
        }
    }

    private  void DeviceStateChangeCallbackEvent(DeviceState deviceState)
    {
        if(iDeviceStateChangeCallback!=null)
        {
            JsonObjectWrapper wrapper=new JsonObjectWrapper();
            try
            {
                // Same payload shape as the bind-state event, but delivered to the separate
                // state-change callback.
                wrapper.put("deviceId",deviceState.Getid().toString());
                wrapper.put("state",deviceState.GetState());
                iDeviceStateChangeCallback.OnNotify(wrapper.toString());
            }catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void ReceiveDataFromWXDeviceCallbackEvent(DeviceInfo deviceInfo)
    {
        JsonObjectWrapper wrapper=new JsonObjectWrapper();
        // Also skipped when the message carried no DeviceInfo. The payload is the id's string form
        // plus the received base64Data.
        if((iReceiveDataFromWXDeviceCallback!=null)&&(deviceInfo!=null))
        {
            try
            {
                wrapper.put("deviceId",deviceInfo.Getid().toString());
                wrapper.put("base64Data",deviceInfo.Getbase64Data());
                iReceiveDataFromWXDeviceCallback.OnNotify(wrapper.toString());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    //==============================================================================================
    public Boolean initialize()
    {
        BusinessConfig config = BusinessConfig.getInstance();
        LogManager.printf("DeviceCollectService.initialize");
        // This is checked before the already-initialized shortcut. So if the config is later
        // cleared, even an initialized service reports false here.
        if (config.GetMPID().equals("") || config.GetOPENID().equals("") || config.GetHost().equals(""))
        {
            return false;
        }

        //如果已经初始化
        if(service_status==STATUS_INIT)
        {
            // A second call returns true without touching the link, the thread or the device
            // manager again.
            LogManager.printf("service_status is STATUS_INIT");
            return true;
        }

        // Without the BLE system feature nothing is created, and the status stays STATUS_NONE.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
        {
            LogManager.printf("not support FEATURE_BLUETOOTH_LE");
            return false;
        }
        else
        {
            LogManager.printf("support FEATURE_BLUETOOTH_LE");
            //实例化
            mDeviceManager = DeviceManager.getInstance(this);
            mLinker = BluetoothLeLink.getInstance(this, mDeviceManager);
        }

        //蓝牙模块初始化
        if(!mLinker.initialize())
        {
            // A failed link init clears mLinker but leaves mDeviceManager set. The status stays
            // STATUS_NONE, so the next call runs the whole sequence again.
            LogManager.printf("mLinker.initialize() fail");
            mLinker=null;
            return  false;
        }
        else
        {
            LogManager.printf("mLinker.initialize() sucess");
        }

        //消息线程初始化
        if(mMessageThreadHandler==null)
        {
            // The thread and handler are built only when absent. A later initialize after Release
            // finds them null and builds fresh ones.
            mMessageThreadHandler = new HandlerThread(MESSAGE_QUEUE_NAME);
            mMessageThreadHandler.start();

            mMesssageHandler = new Handler(mMessageThreadHandler.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Runs on the message thread. Event ids turn their payload into a callback
                    // notification, and the two scan ids drive the linker from this thread.
                    switch (msg.what) {
                        case MESSAGE_DEVICEBIND_STATE_CHANGE:
                        {
                            DeviceState deviceState=(DeviceState)msg.obj;
                            DeviceBindStateChangeCallbackEvent(deviceState);
                            break;
                        }

                        case MESSAGE_DEVICEBLUETOOTH_STATE_CHANGE:
                        {
                            String state=(String)msg.obj;
                            DeviceBluetoothStateChangeCallbackEvent(state);
                            break;
                        }

                        case MESSAGE_DEVICE_STATE_CHANGE:
                        {
                            DeviceState deviceState=(DeviceState)msg.obj;
                            DeviceStateChangeCallbackEvent(deviceState);
                            break;
                        }

                        case MESSAGE_RECEIVEDATA_FROMDEVICE:
                        {
                            DeviceInfo deviceInfo=(DeviceInfo)msg.obj;
                            ReceiveDataFromWXDeviceCallbackEvent(deviceInfo);
                            break;
                        }
                        case MESSAGE_SCANRESULT:
                        {
                            DeviceInfos deviceInfos=(DeviceInfos)msg.obj;
                            ScanWXeviceResultCallbackEvent(deviceInfos);
                            break;
                        }
                        case MESSAGE_INITIALIZERESULT:
                        {
                            String content=(String)msg.obj;
                            ServiceInitializeResultCallbackEvent(content);
                            break;
                        }
                        case MESSAGE_STARTSCAN:
                        {
                            // The callback switch is set to false before the scan starts and back
                            // to true only after it stops, in the STOPSCAN case.
                            mLinker.SwitchScanCallback(false);
                            mLinker.startScan();
                            break;
                        }
                        case MESSAGE_STOPSCAN:
                        {
                            mLinker.stopScan();
                            mLinker.SwitchScanCallback(true);
                            break;
                        }

                        default:
                            // Ids without a case fall through to the base Handler.
                            super.handleMessage(msg);
                            break;
                    }
                }
            };
        }

        // The device manager gets the linker only after the message thread exists, and the status
        // changes last. So STATUS_INIT is set only once every part is in place.
        mDeviceManager.initialize(mLinker);

        service_status=STATUS_INIT;

        // The init-result callback is delivered later on the message thread, not inside this call.
        SendMessage(MESSAGE_INITIALIZERESULT,"Initialize");
        return true;
    }

    public void Release()
    {
        LogManager.printf("DeviceCollectService:realise");
        // Teardown runs in order: device manager, then message thread, then linker. Each step is
        // guarded, so calling Release twice, or before initialize, skips the parts that are
        // absent.
        if(mDeviceManager!=null)
        {
            mDeviceManager.Release();
            mDeviceManager=null;
        }

        if(mMessageThreadHandler!=null)
        {
            // quitSafely lets messages that are already due be handled and drops later ones.
            // Clearing the handler makes SendMessage return false from now on.
            mMessageThreadHandler.quitSafely();
            mMessageThreadHandler=null;
            mMesssageHandler=null;
        }

        if(mLinker!=null)
        {
            mLinker.Release();
            mLinker=null;
        }

        service_status=STATUS_NONE;
    }

    public int GetStatus()
    {
        return  service_status;
    }

    /**
     * Returns false before initialize and after Release; otherwise it returns what
     * Handler.sendMessage returns. Data becomes msg.obj and must match the type the handler casts
     * for that id, for example a DeviceState for MESSAGE_DEVICE_STATE_CHANGE.
     */
    public synchronized Boolean SendMessage(int Msgid,Object Data)
    {
        if(mMesssageHandler==null)
        {
            return false;
        }

        Message mMsg = mMesssageHandler.obtainMessage(Msgid, Data);
        return mMesssageHandler.sendMessage(mMsg);
    }
    //==============================================================================================
    //微信支持的接口处理
    //====================================
    //步骤一：打开蓝牙服务
    //使用前请先调用openWXDeviceLib。

    public String openWXDeviceLib()
    {
        JsonObjectWrapper rsp=new JsonObjectWrapper();
        try
        {
            if(service_status==STATUS_NONE)
            {
                // A failed initialize leaves the status at STATUS_NONE. The next block is then
                // skipped, and the reply keeps the unkown values.
                if(!initialize()) //服务初始化
                {
                    rsp.put("err_msg","openWXDeviceLib:fail");
                    rsp.put("isSupportBLE","unkown");
                    rsp.put("bluetoothState","unkown");
                }
            }

            // Example: initialized, BLE supported and the adapter off gives err_msg
            // openWXDeviceLib:ok, isSupportBLE yes and bluetoothState off.
            if(service_status==STATUS_INIT)
            {
                if(!mLinker.isSupportBLE())
                {
                    rsp.put("err_msg", "openWXDeviceLib:fail");
                    rsp.put("isSupportBLE", "no");
                }
                else
                {
                    rsp.put("err_msg", "openWXDeviceLib:ok");
                    rsp.put("isSupportBLE", "yes");
                    if (mLinker.BLESwitchStauts())
                    {
                        rsp.put("bluetoothState", "on");
                    }
                    else
                    {
                        rsp.put("bluetoothState", "off");
                    }
                }
            }
            // The version pair is added on every path, success or failure.
            rsp.put("minVersion",MIN_VERSION);
            rsp.put("maxVersion",MAX_VERSION);

        }catch (JSONException e)
        {
            e.printStackTrace();
        }
        return rsp.toString();
    }

    //====================================
    // 步骤二：关闭蓝牙服务
    //不使用时，请关闭
    public String closeWXDeviceLib()
    {
        // Always reports ok, and no service state changes here.
        JsonObjectWrapper rsp=new JsonObjectWrapper();
        try
        {
        rsp.put("err_msg","closeWXDeviceLib:ok");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return rsp.toString();
    }

    //==============================================================================
    //步骤三：使用接口

    //获取真实设备信息
    //设备信息为蓝牙设备扫描后的对应返回
    public String getWXDeviceInfos()
    {
        JsonArrayWrapper arraywrapper=new JsonArrayWrapper();
        JsonObjectWrapper rsp=new JsonObjectWrapper();

        try
        {
            if(service_status==STATUS_NONE)
            {
                rsp.put("err_msg","getWXDeviceInfos:fail_notInit");
                return rsp.toString();
            }
            rsp.put("err_msg","getWXDeviceInfos:ok");
            rsp.put("deviceInfos",arraywrapper);
            // Lists the devices held by the device manager. Each entry has its id and a state that
            // DeviceStatus.GetStatus maps from the link status of its GATT handle.
            ArrayList<DeviceLinker>devices= mDeviceManager.getDeviceList();
            for(DeviceLinker deviceLinker:devices)
            {
                JsonObjectWrapper deviceWrapper=new JsonObjectWrapper();
                deviceWrapper.put("deviceId",deviceLinker.getDevice().id);
                deviceWrapper.put("state",DeviceStatus.GetStatus(mLinker.getStatus(deviceLinker.getGatt())));
                arraywrapper.put(deviceWrapper);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Same unquoting pass as the scan callback, so the deviceInfos array appears as raw JSON.
        return rsp.toString().replace("\\", "").replace("\"{", "{").replace("}\"", "}").replace("\"[","[").replace("]\"","]");
    }

    //发送数据给设备
    public String sendDataToWXDevice(String content)
    {
//        {"deviceId":—设备ID
//               "base64Data":” – 要发送的base64 数据，请JSON UTF-8 编码转义
//        }
        JsonObjectWrapper req = (JsonObjectWrapper) JsonParser.parse(content);
        // The request is parsed and cast outside the try block. If content does not parse to a
        // JSON object, the method fails before any err_msg can be written.
        JsonObjectWrapper rsp=new JsonObjectWrapper();

        try
        {
            if(service_status==STATUS_NONE)
            {
                rsp.put("err_msg","sendDataToWXDevice:fail_notInit");
                return rsp.toString();
            }

            // Both deviceId and base64Data must be present; if either is missing, the reply is the
            // plain fail.
            if(!req.has("deviceId")|!req.has("base64Data"))
            {
                rsp.put("err_msg","sendDataToWXDevice:fail");
                return rsp.toString();
            }

            String deviceid = req.getString("deviceId");
            String base64Data = req.getString("base64Data");
            ArrayList<DeviceLinker>mdevices= mDeviceManager.getDeviceList();

            for(int i=0;i<mdevices.size();i++)
            {
               DeviceLinker deviceLinker=mdevices.get(i);
                // Matching uses the id's string form, so deviceId "42" matches id 42 but "042"
                // does not.
                if(deviceid.equals(deviceLinker.getDevice().id.toString()))
                {
                    // Only the first device whose id string matches gets the data. Data that is
                    // not base64 leaves the loop for the fail reply.
                    byte[] data;
                    try
                    {
                        data = Base64.decode(base64Data,Base64.DEFAULT);
                    } catch (IllegalArgumentException e)
                    {
                        break;
                    }
                    // ok is reported once the decoded bytes are handed to the linker for that
                    // device's GATT handle.
                    mLinker.SendLocalData(deviceLinker.getGatt(), data);
                    rsp.put("err_msg","sendDataToWXDevice:ok");
                    return rsp.toString();
                }
            }
            // Reached when no device matched or the base64 did not decode.
            rsp.put("err_msg","sendDataToWXDevice:fail");

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return rsp.toString();
    }

    //开始扫描
    public String startScanWXDevice(String content)
    {
//        {
//            “btVersion”: “ble”  / / 设备支持的蓝牙版本，仅支持“ble”
//        }
        JsonObjectWrapper req = (JsonObjectWrapper) JsonParser.parse(content);
        JsonObjectWrapper rsp=new JsonObjectWrapper();
        LogManager.printf("startScanWXDevice");
        LogManager.printf(content);
        try
        {
            if(service_status==STATUS_NONE)
            {
                rsp.put("err_msg","startScanWXDevice:fail_notInit");
                return rsp.toString();
            }

            // btVersion must be present and exactly "ble"; "BLE" or any other value fails.
            if(!req.has("btVersion"))
            {
                rsp.put("err_msg","startScanWXDevice:fail");
                return rsp.toString();
            }

            if(!req.getString("btVersion").equals("ble"))
            {
                rsp.put("err_msg","startScanWXDevice:fail");
                return rsp.toString();
            }

            // The linker is called directly, not through MESSAGE_STARTSCAN, so the scan-callback
            // switch that message sets is left as it is.
            if(mLinker.startScan())//扫描
            {
                rsp.put("err_msg","startScanWXDevice:ok");
            }
            else
            {
                rsp.put("err_msg","startScanWXDevice:fail");
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return rsp.toString();
    }

    //停止扫描
    public String stopScanWXDevice()
    {
        JsonObjectWrapper rsp=new JsonObjectWrapper();
        try
        {
            if(service_status==STATUS_NONE)
            {
                rsp.put("err_msg","stopScanWXDevice:fail_notInit");
                return rsp.toString();
            }

            // This also stops the scan directly, without the MESSAGE_STOPSCAN switch step.
            if(mLinker.stopScan())//停止扫描
            {
                rsp.put("err_msg","stopScanWXDevice:ok");
            }
            else
            {
                rsp.put("err_msg","stopScanWXDevice:fail");
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return rsp.toString();
    }

    //连接
    public String connectWXDevice(String content)
    {
//        {
//           "deviceId": "DEVICE_ID"
//        }
        JsonObjectWrapper req = (JsonObjectWrapper) JsonParser.parse(content);
        JsonObjectWrapper rsp=new JsonObjectWrapper();

        try
        {
            if(service_status==STATUS_NONE)
            {
                rsp.put("err_msg","connectWXDevice:fail_notInit");
                return rsp.toString();
            }

            // The checks here are the status and the presence of deviceId, and the reply is ok
            // when both pass.
            if(!req.has("deviceId"))
            {
                rsp.put("err_msg","connectWXDevice:fail");
                return rsp.toString();
            }

            String deviceid=req.getString("deviceId");
            rsp.put("err_msg","connectWXDevice:ok");

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return rsp.toString();
    }

    //断开连接
    public String disconnectWXDevice(String content)
    {
//        {
//           “deviceId”: -设备ID
//        }
        JsonObjectWrapper req = (JsonObjectWrapper) JsonParser.parse(content);
        JsonObjectWrapper rsp=new JsonObjectWrapper();

        try
        {
            if(service_status==STATUS_NONE)
            {
                rsp.put("err_msg","disconnectWXDevice:fail_notInit");
                return rsp.toString();
            }

            if(!req.has("deviceId"))
            {
                rsp.put("err_msg","disconnectWXDevice:fail");
                return rsp.toString();
            }
            String deviceid=req.getString("deviceId");
            ArrayList<DeviceLinker>mdevices= mDeviceManager.getDeviceList();

            for(int m=0;m<mdevices.size();m++)
            {
                DeviceLinker deviceLinker=mdevices.get(m);
                // Only the first device whose id string matches is handled. Its GATT handle is
                // cleared only when disConnect reports success.
                if(deviceid.equals(deviceLinker.getDevice().id.toString()))
                {
                    if (mLinker.disConnect(deviceLinker.getGatt()))
                    {
                        deviceLinker.setGatt(null);
                    }
                    break;
                }
            }
            // ok is returned even when no device matched or the disconnect failed.
            rsp.put("err_msg","disconnectWXDevice:ok");

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return rsp.toString();
    }

    //====================================
    //步骤四：绑定设备
    //获取ticket，不跟设备ID关联
    public String getWXDeviceTicket(String content)
    {
//        {
//            "deviceId": -设备ID，即前面逻辑中返回的id
//        }
        JsonObjectWrapper wrapper = (JsonObjectWrapper) JsonParser.parse(content);
        JsonObjectWrapper rsp=new JsonObjectWrapper();

        try
        {
            // The reply ticket does not depend on the request, and bindWXDevice and unbindWXDevice
            // accept only this same string.
            rsp.put("err_msg","getWXDeviceTicket:ok");
            rsp.put("ticket","examplebluetoothticket");

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return rsp.toString();
    }

    //绑定
    public String bindWXDevice(String content)
    {
//        {
//           "deviceId":设备ID，即前面逻辑中返回的id,
//           “ticket”：之前获取的ticket
//        }
        JsonObjectWrapper req = (JsonObjectWrapper) JsonParser.parse(content);
        JsonObjectWrapper rsp=new JsonObjectWrapper();
        LogManager.printf(content);
        try
        {
            if(service_status==STATUS_NONE)
            {
                rsp.put("err_msg","bindWXDevice:fail_notInit");
                return rsp.toString();
            }

            if(!req.has("deviceId") || !req.has("ticket"))
            {
                rsp.put("err_msg","bindWXDevice:fail");
                return rsp.toString();
            }

            // The ticket must equal the string that getWXDeviceTicket returns.
            if(!req.getString("ticket").equals("examplebluetoothticket"))
            {
                rsp.put("err_msg","bindWXDevice:fail");
                return rsp.toString();
            }

            // deviceId must be a decimal long; for example, "17" gives key 17. A non-numeric value
            // throws NumberFormatException, which the JSONException handler does not catch.
            Long deviceid = Long.parseLong(req.getString("deviceId"));
            // The id is looked up in the linker's scan results, so only a device found by a scan
            // can be bound.
            HashMap<Long, Device> devicelist=mLinker.getScanResult();

            Device device=devicelist.get(deviceid);

            if(device==null)
            {
                rsp.put("err_msg","bindWXDevice:fail");
                return rsp.toString();
            }

            // The bind itself goes to the device manager as a message. ok here means the device
            // was found and passed on.
            mDeviceManager.SendMessage(mDeviceManager.MESSAGE_BINDDEVICE, device);
            rsp.put("err_msg","bindWXDevice:ok");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return rsp.toString();
    }

    //解绑
    public String unbindWXDevice(String content)
    {
//        {
//           “deviceId” : “设备ID”，
//            “ticket”：之前获取的ticket
//        }
        JsonObjectWrapper req = (JsonObjectWrapper) JsonParser.parse(content);
        JsonObjectWrapper rsp=new JsonObjectWrapper();
        LogManager.printf(content);
        try
        {
            if(service_status==STATUS_NONE)
            {
                rsp.put("err_msg","unbindWXDevice:fail_notInit");
                return rsp.toString();
            }

            if(!req.has("deviceId") || !req.has("ticket"))
            {
                rsp.put("err_msg","unbindWXDevice:fail");
                return rsp.toString();
            }

            if(!req.getString("ticket").equals("examplebluetoothticket"))
            {
                rsp.put("err_msg","unbindWXDevice:fail");
                return rsp.toString();
            }

            Long deviceid = Long.parseLong(req.getString("deviceId"));
            // Unbinding searches the device manager's list, not the scan results, so only a device
            // the manager already holds can be unbound.
            ArrayList<DeviceLinker> devicelist=mDeviceManager.getDeviceList();
            //查找是否已经绑定了
            mLinker.getScanResult();
            for(int m=0;m<devicelist.size();m++)
            {
                // Long.equals is true only for a Long of the same value. The first match is passed
                // to the manager and answered with ok.
                if(deviceid.equals(devicelist.get(m).getDevice().id))
                {
                    mDeviceManager.SendMessage(mDeviceManager.MESSAGE_UNBINDDEVICE,devicelist.get(m).getDevice());
                    rsp.put("err_msg","unbindWXDevice:ok");
                    return rsp.toString();
                }
            }
            // No matching device gives the fail reply.
            rsp.put("err_msg","unbindWXDevice:fail");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return rsp.toString();
    }
    //====================================
    //本地类
    public class LocalBinder extends Binder {
        /**
         * Lets an in-process client that has bound to the service call its public methods directly
         * on the returned instance.
         */
        public DeviceCollectService getService() {
            LogManager.printf("DeviceCollectService.getService");

            return DeviceCollectService.this;
        }
    }
    //==============================================================================================
    private final String Versionn = "V1.0.1 Build 20160412";
}
