/*
 * Drives Bluetooth LE for a DeviceCollectService: it tracks the adapter's on/off state, scans
 * advertisements, opens GATT connections and writes to them. Scan records go through the kid,
 * parent and AP parsers in that order, and new devices, or known ones whose press flag changed,
 * are kept in deviceList and posted to the service. Connection state changes go to the service as
 * DeviceState messages, while write results and incoming data go to the DeviceManager as
 * BluetoothData. The UUID strings are set only by the constructor, and getStatus, and through it
 * sendData, dereference the manager that initialize sets.
 */
package fentania.android.buletooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Base64;

import java.util.HashMap;
import java.util.UUID;

public class BluetoothLeLink 
{	
	/**
	 * Filled in by the constructor rather than at class load, so they stay null until a link is
	 * built, and UUID.fromString would throw on them before that.
	 */
	public static String WECHAT_SERVICE;
	public static String WECHAT_SEND_CHARACTERISTIC;
	public static String WECHAT_RECV_CHARACTERISTIC;
	public static String WECHAT_PEDOMETER_RECV_CHARACTERISTIC;
	public static String WECHAT_PEDOMETER_SEND_CHARACTERISTIC;
	public static String WECHAT_READ_CHARACTERISTIC;
	
	/**
	 * The standard Client Characteristic Configuration descriptor; onServicesDiscovered writes it
	 * to ask the device to send notifications or indications.
	 */
	public static String CLIENT_CHARACTERISTIC_CONFIG;
	public final static int AIRSYNC_PROFILE=0;
	public final static int PEDOMETER_PROFILE=1;

	/**
	 * The code below passes mservice's and mDeviceManager's own MESSAGE_ names, not these. The same
	 * number means different things to mservice and mDeviceManager; -2147483646 is Bluetooth on/off
	 * to one and incoming data to the other.
	 */
	public final int MESSAGE_CONNECT = -2147483647;
	public final int MESSAGE_DISCONNECT = -2147483646;
	
	//---------------------------- Attributes ---------------------------//
    private static HashMap<String, String> attributes = new HashMap();
    
    /**
     * Returns the readable name the constructor stored for a UUID string, or defaultName when none
     * is stored; keys match only the exact lowercase strings.
     */
    public static String lookup(String uuid, String defaultName) 
    {
    	LogManager.printf("BluetoothLeLink.lookup");
    	
        String name = attributes.get(uuid);
        return name == null? defaultName:name;
    }
	    
    //Get characteristic
    public static BluetoothGattCharacteristic getCharacteristic( BluetoothGatt gatt,String uuid_service,String uuid_characteristic)
    {
      	LogManager.printf("BluetoothLeLink.BluetoothGattCharacteristic");

      	// Stays null when gatt is null, the device lacks the service, or the service lacks the
      	// characteristic; callers treat null as unusable.
      	BluetoothGattCharacteristic ret = null;

    	if(gatt!=null)
    	{
    		BluetoothGattService gattservice = gatt.getService ( UUID.fromString( uuid_service ));
    		if(gattservice!=null) ret = gattservice.getCharacteristic ( UUID.fromString( uuid_characteristic ));
    	}          	
    
    	return ret;
    }
    
    //-----------------------------Singleton--------------------------//
    private static DeviceManager mDeviceManager = null;
	private static BluetoothLeLink mLink = null; 	
	/**
	 * Static, so the on/off tracking in BLESwitchStauts is shared by every instance and its
	 * first-run setup happens once per process.
	 */
	private static Boolean lastBLEStateBoolean  = false;
	private static Boolean  BLEState_isFirstRun = true;
    /**
     * Creates the link on the first call only; later calls return that instance and ignore their
     * arguments.
     */
    public static BluetoothLeLink getInstance(DeviceCollectService service,DeviceManager deviceManager)
	{
    	LogManager.printf("BluetoothLeLink.getInstance");
    	if(mLink ==null){mLink = new BluetoothLeLink(service,deviceManager);}
		return mLink;
	}
    

    /**
     * One parser of each kind is shared by the scan callback, which tries them in the order kid,
     * parent, AP.
     */
    private static KidParser mKidParser = new KidParser();
    private static ParentParser mParentParser = new ParentParser();
    private static APParser mApParser = new APParser();
	//-------------------------------Member Param-----------------------//
    private BluetoothManager mBluetoothManager = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private DeviceCollectService  mservice = null;    
    /**
     * When false, scan results still fill deviceList but are not posted to the service.
     */
    private Boolean isScanCallbackBoolean = false;
    /**
     * Devices seen in the current scan, keyed by Device.id; null until the first startScan and
     * replaced by a new map at each start.
     */
    private HashMap<Long,Device> deviceList = null;

    /**
     * True while a scan started here is running; startScan and stopScan use it to skip repeat
     * calls.
     */
    private Boolean isStartScan = false;
    
	//-------------------The Constructor---------------------//
	public BluetoothLeLink(DeviceCollectService service,DeviceManager deviceManager)
	{
		mservice = service;
		// mDeviceManager is static, so each new instance replaces the manager that every
		// instance's GATT callbacks post to.
		mDeviceManager = deviceManager;
		LogManager.printf("BluetoothLeLink Create");

		WECHAT_SERVICE = "0000fee7-0000-1000-8000-00805f9b34fb";        
        WECHAT_SEND_CHARACTERISTIC = "0000fec7-0000-1000-8000-00805f9b34fb";
        WECHAT_RECV_CHARACTERISTIC = "0000fec8-0000-1000-8000-00805f9b34fb";
        WECHAT_PEDOMETER_RECV_CHARACTERISTIC ="0000fea1-0000-1000-8000-00805f9b34fb";
        WECHAT_PEDOMETER_SEND_CHARACTERISTIC= "0000fea2-0000-1000-8000-00805f9b34fb";
        WECHAT_READ_CHARACTERISTIC = "0000fec9-0000-1000-8000-00805f9b34fb";
        
        CLIENT_CHARACTERISTIC_CONFIG ="00002902-0000-1000-8000-00805f9b34fb";
        

        // The map is static, so these puts rewrite the same keys each time a link is built.
        attributes.put(WECHAT_SERVICE, "Wechat communicate Service");
        attributes.put(WECHAT_SEND_CHARACTERISTIC, "Write data");
        attributes.put(WECHAT_RECV_CHARACTERISTIC, "Indicate data");
        attributes.put(WECHAT_READ_CHARACTERISTIC, "Read data");
        attributes.put(WECHAT_PEDOMETER_RECV_CHARACTERISTIC, "simple step measurement characteristic. permission: ((read)(indicate|notify))");
        attributes.put(WECHAT_PEDOMETER_SEND_CHARACTERISTIC, "airsync recv characteristic. permission: [(read)[write][indicate]]");
	}
		
	
	//--------------------Initialize the adapters-------------------------//
	public Boolean initialize()
	{
		LogManager.printf("BluetoothLeLink.initialize");
		
		// Each of the two lookups is skipped once done, so a repeat call is cheap; a null adapter
		// clears the manager so the next call starts over.
		if(mBluetoothManager == null)
		{
			try
			{
				mBluetoothManager = (BluetoothManager)(mservice.getSystemService(Context.BLUETOOTH_SERVICE));
				if(mBluetoothManager == null)
				{
					LogManager.printf("BluetoothLeLink.initialize");
					return false;
				}				
			}
			catch(Exception ex)
			{
				LogManager.printf("BluetoothLeLink.Exception:"+ex.getMessage());
				return false;
			}
		}
		
	    if(mBluetoothAdapter == null)
	    {
	        mBluetoothAdapter = mBluetoothManager.getAdapter();
	        if(mBluetoothAdapter == null)
	        {
	        	LogManager.printf("mBluetoothAdapter is null");
	        	mBluetoothManager = null;
	        	return false;
	          }
	        // The first check of the switch posts the current on/off state to the service at once.
	        BLESwitchStauts();
	    }
	    
	    return true;
	}

	
	//------------------Release the object---------------//
	public void Release()
	{
		LogManager.printf("BluetoothLeLink:realise");
		stopScan();
	}
	
	//--------------------Supported BLE ----------------------//
	public Boolean isSupportBLE ()
	{
		// Reports only whether initialize got the manager; before initialize it is false.
		if (mBluetoothManager == null){return false;}
		else {return true;}
	}
	
	//------------------Switch Status of the BLE -------------------//
	public Boolean BLESwitchStauts()
	{
		Boolean state = false;
		
		// Without an adapter it reports off, posts nothing and leaves the first-run flag set.
		if(mBluetoothAdapter == null)
		{
			return state;
		}
		
		state =  mBluetoothAdapter.isEnabled();
		
		// Setting the last state to the opposite of the real one makes the check below fire once:
		// an enabled adapter posts "on" on the first call.
		if(BLEState_isFirstRun)
		{
			BLEState_isFirstRun = false;
			lastBLEStateBoolean = !state;
		}
		
		// After that it posts only on a change: states on, on, off give "on", nothing, then "off".
		if(state!=  lastBLEStateBoolean)//on off on off ....
		{
			lastBLEStateBoolean = state;				
			String stat; 
			if(state){ stat = "on";} else {stat = "off";}			
			mservice.SendMessage(mservice.MESSAGE_DEVICEBLUETOOTH_STATE_CHANGE, stat);					
	    }
	    return state;
	}
	
	//-----------------Check the status of the Ble --------------------//
	private Boolean checkBlueAdapter()
	{
		LogManager.printf("BluetoothLeLink.checkBlueAdapter");
		// Same as BLESwitchStauts, including posting a state message when the switch has changed.
		if(!BLESwitchStauts()){ return false;}
		return true;
	}

	
	//-------------- Connect to  BLE device ------------// 
	public BluetoothGatt connect(String address,long deviceid)
	{
		LogManager.printf("BluetoothLeLink.connect");
		BluetoothGatt  mBluetoothGatt = null;					
		
		// Bluetooth off, a discovery in progress, or no address all return null before any
		// connection attempt.
		if(!checkBlueAdapter() ||  mBluetoothAdapter.isDiscovering() || address == null){ return mBluetoothGatt;}
		LogManager.printf("BluetoothLeLink.connect AAA");
		BluetoothDevice mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
		if(mBluetoothDevice == null) { return mBluetoothGatt; }
		LogManager.printf("BluetoothLeLink.connect  BBB");
		// autoConnect is false, so this is a direct connection attempt; the callbacks below run
		// later, after connect has returned.
		mBluetoothGatt = mBluetoothDevice.connectGatt(mservice.getApplicationContext(),false,new BluetoothGattCallback()
		{
		    @Override
		    public void onConnectionStateChange(BluetoothGatt gatt,int status,int newState )
		    {
		    	LogManager.printf("mBluetoothGatt.onConnectionStateChange");
		    	// A failed status closes the gatt whatever newState is. A drop with a failed status
		    	// (a link timeout) goes to the disconnected branch below, which posts the state.
		    	if ( status != BluetoothGatt.GATT_SUCCESS && newState != BluetoothGatt.STATE_DISCONNECTED ) 
		    	{
		    		gatt.disconnect ( );
		    		gatt.close ( );
		    		
		    		LogManager.printf("mBluetoothGatt.onConnectionStateChange:"+status);			    		
		    	}
		    	else if(newState == BluetoothGatt.STATE_CONNECTED)
		    	{
		    		// The linker is looked up by the gatt object, so state is posted only for
		    		// connections the DeviceManager knows; discovery starts either way.
		    		DeviceLinker linker = mDeviceManager.getDeviceLinker(gatt);
		    		if(linker!=null)
		    		{
			    		DeviceState deviceState = new DeviceState();
			    		deviceState.Setid(linker.getDevice().id);
			    		deviceState.SetState("connected");	
			    		mservice.SendMessage(mservice.MESSAGE_DEVICE_STATE_CHANGE, deviceState);
		    		}
		    		LogManager.printf("mBluetoothGatt.onConnectionStateChange: success");		
		    		// Discovery ends in onServicesDiscovered, which turns on the receive
		    		// characteristic; no data arrives before that.
		    		gatt.discoverServices(); 
		    	}
		    	else
		    	{
		    		// A connecting state is only reported; the gatt stays open.
		    		if(newState == BluetoothGatt.STATE_CONNECTING)
		    		{
		    			DeviceLinker linker = mDeviceManager.getDeviceLinker(gatt);
		    			if(linker!=null)
		    			{
		    				DeviceState deviceState = new DeviceState();
		    				deviceState.Setid(linker.getDevice().id);
		    				deviceState.SetState("connecting");					    		
		    				mservice.SendMessage(mservice.MESSAGE_DEVICE_STATE_CHANGE, deviceState);
		    			}
		    		}
		    		if(newState == BluetoothGatt.STATE_DISCONNECTED)
		    		{
		    			DeviceLinker linker = mDeviceManager.getDeviceLinker(gatt);
		    			if(linker!=null)
		    			{
		    				DeviceState deviceState = new DeviceState();
		    				deviceState.Setid(linker.getDevice().id);
		    				deviceState.SetState("disconnected");					    		
		    				mservice.SendMessage(mservice.MESSAGE_DEVICE_STATE_CHANGE, deviceState);
		    			}
		    			// A closed gatt cannot be used again, so a later reconnect has to go
		    			// through connect.
		    			gatt.disconnect();
		    			gatt.close();
		    		}
		    		LogManager.printf("mBluetoothGatt.onConnectionStateChange: fail");					    		
		    	}
		    }

		    @Override
		    public void onServicesDiscovered( BluetoothGatt gatt,int status )
		    {
		      	LogManager.printf ( "mBluetoothGatt.onServicesDiscovered" );
		      	if ( status == BluetoothGatt.GATT_SUCCESS )
		      	{
		      	    // Only the receive characteristic of the service is set up; on a failed
		      	    // discovery or without it, this connection gets no incoming data from this
		      	    // code.
		      	    BluetoothGattCharacteristic indicate_characteristic = getCharacteristic ( gatt,WECHAT_SERVICE, WECHAT_RECV_CHARACTERISTIC );
		      		if ( indicate_characteristic != null ) 
		      		{
		      			// This only turns on delivery on the phone side; the descriptor write
		      			// below asks the device to send.
		      			gatt.setCharacteristicNotification ( indicate_characteristic, true );
		      			
		      			int properties = indicate_characteristic.getProperties ( );
		      			if ( (properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE )) != 0 )
		      			{
		      				// The notify and indicate values are ORed, so a characteristic with
		      				// both gets both: 0x01,0x00 with 0x02,0x00 gives 0x03,0x00.
		      				byte[ ] value = new byte[2];
		      				BluetoothGattDescriptor descriptor = indicate_characteristic.getDescriptor ( UUID.fromString ( CLIENT_CHARACTERISTIC_CONFIG ) );
		      				if ( (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY  ) != 0 )
		      				{
		      					value[0] |= BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE [0];
		      					value[1] |= BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE [1];
		      				}
		      							      				
		      				if ( (properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0 )
		      				{
		      					value[0] |= BluetoothGattDescriptor.ENABLE_INDICATION_VALUE [0];
		      					value[1] |= BluetoothGattDescriptor.ENABLE_INDICATION_VALUE [1];
		      				}
		      							      				                   
		      				descriptor.setValue ( value );
		      				gatt.writeDescriptor ( descriptor );			      							      				                   
		      			}
		      		}
		      	}
		    }

		    @Override
		    public void onCharacteristicRead( BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status )
		    {
		    	LogManager.printf ("mBluetoothGatt.onCharacteristicRead");
		    }

		    @Override
		    public void onCharacteristicWrite( BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status )
		    {
		    	LogManager.printf ("mBluetoothGatt.onCharacteristicWrite");
		    	// Only successful writes are reported, with null data; a failed write posts
		    	// nothing.
		    	if ( status == BluetoothGatt.GATT_SUCCESS )
		    	{
		    		BluetoothData msgdata = new BluetoothData();
		    		msgdata.gatt = gatt;
		    		msgdata.data = null;
		    		mDeviceManager.SendMessage(mDeviceManager.MESSAGE_SENDRESULT, msgdata);		 
		    	}
		    }

		    @Override
		    public void onCharacteristicChanged( BluetoothGatt gatt, BluetoothGattCharacteristic characteristic )
		    {
		    	LogManager.printf("mBluetoothGatt.onCharacteristicChanged");
		    	
		    	byte[ ] data = characteristic.getValue ( );
		    	LogManager.printf(Convert.bytearrToString(data));
		    	
	    		// Each change goes to the DeviceManager with its gatt so the manager can match it
	    		// to a linker.
	    		BluetoothData msgdata = new BluetoothData();
	    		msgdata.gatt = gatt;
	    		msgdata.data = data;
	    		mDeviceManager.SendMessage(mDeviceManager.MESSAGE_RECVDATA, msgdata);							
		    }
		  }
		);
		
		LogManager.printf("BluetoothLeLink.connect CCCCC");
		// Posted with the caller's deviceid, whatever connectGatt returned.
		DeviceState deviceState = new DeviceState();
		deviceState.Setid(deviceid);
		deviceState.SetState("connecting");
	    mservice.SendMessage(mservice.MESSAGE_DEVICE_STATE_CHANGE, deviceState);
	    
		return  mBluetoothGatt;
	}
	

	//------------------------Disconnect from the specified device ----------//
	public Boolean disConnect(BluetoothGatt gatt)
	{
		LogManager.printf("BluetoothLeLink.disConnect");
		if(gatt == null){return false;}
		try
		{
			int status = getStatus(gatt);
			// A gatt still connecting or disconnecting is left as is and false is returned; a
			// connected one is disconnected then closed, and any other is only closed.
			if(status == BluetoothProfile.STATE_CONNECTING || status == BluetoothProfile.STATE_DISCONNECTING){return false;}
			if(status == BluetoothProfile.STATE_CONNECTED ){gatt.disconnect();}
			gatt.close();
			return true;
		}
		catch(Exception ex)
		{
			return false;
		}
	}

	//------------------------Get the status -----------------------//
	public int getStatus(BluetoothGatt gatt)
	{
		LogManager.printf("BluetoothLeLink.getStatus");
		// -1 is none of the BluetoothProfile states, so callers comparing with STATE_CONNECTED
		// treat a null gatt as not connected.
		if(gatt == null){ return -1;}
		BluetoothDevice device = gatt.getDevice();
		// Asks the manager rather than the gatt, so this is the system's view of the device's GATT
		// link.
		return  mBluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
	}
	
	//---------------------------------SendData--------------------------------//
	public Boolean sendData(BluetoothGatt gatt,byte[] data)
	{
		LogManager.printf ( "BluetoothLeLink.sendData" );
		if(gatt == null){ return false;}
		if(data == null){ return false; }
		if(getStatus(gatt) != BluetoothProfile.STATE_CONNECTED){ return false;}
		
		// Writes go only through the send characteristic of the service.
		BluetoothGattCharacteristic writeCharacteristic =getCharacteristic(gatt,WECHAT_SERVICE,WECHAT_SEND_CHARACTERISTIC);

		if (writeCharacteristic == null){return false;}
		
		LogManager.printf(Convert.bytearrToString(data));     		
		writeCharacteristic.setValue ( data );
		// WRITE_TYPE_DEFAULT asks for a write with response, whose outcome arrives in
		// onCharacteristicWrite and becomes MESSAGE_SENDRESULT.
		writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
		// true means the write was started, not that it finished.
		return gatt.writeCharacteristic (writeCharacteristic);
	}
	
	//--------------------SendData to the device manager--------------//
	public void SendLocalData(BluetoothGatt gatt,byte[] data)
	{
		// Posts data to the DeviceManager without touching the radio; the clone keeps later
		// changes to the caller's array out of the message, and data must not be null.
		BluetoothData msgdata = new BluetoothData();
		msgdata.gatt = gatt;
		msgdata.data = data.clone();
		mDeviceManager.SendMessage(mDeviceManager.MESSAGE_SENDLOCALDATA,msgdata);
	}
	
	//---------------------------Scan BLE device -------------------------//

    public void SwitchScanCallback(Boolean onoff)
	{    	
		isScanCallbackBoolean = onoff;
	}

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback()
    {

	    @Override
        public void onLeScan(BluetoothDevice device,int rssi,byte[] scanRecord)
	    {	        	
        	LogManager.printf("mLeScanCallback.onLeScan");
        	
        	// Results that arrive before the first startScan, while deviceList is null, are
        	// dropped.
        	if(deviceList!=null)
        	{
        		if(device.getAddress().equals("F0:F8:03:92:1D:D5"))
        		{
        		}

        		// Each parser returns null for records it does not accept, so the first that
        		// accepts wins.
        		Device mdevice = mKidParser.Parse(scanRecord,rssi);
        		if(mdevice == null) {mdevice = mParentParser.Parse(scanRecord,rssi);}	
        		if(mdevice == null) {mdevice = mApParser.Parse(scanRecord,rssi);}	
        		if (mdevice != null)
        		{
        			Device knownDevice = deviceList.get(mdevice.id);
					// A device is reported when first seen and again each time its press flag
					// flips; repeat adverts with the same flag change nothing.
					if(knownDevice == null || mdevice.isPress != knownDevice.isPress)
	        		{
	        			DeviceInfos  deviceInfos = new DeviceInfos();
	        			DeviceInfo info = new DeviceInfo();	        			
	        			info.Setid(mdevice.id);
	        			// Broadcast data is attached only while pressed and when userdata exists;
	        			// otherwise only the id goes out.
	        			if(mdevice.isPress && mdevice.userdata!=null)
	        			{
	        				info.Setbase64BroadcastData(Base64.encodeToString(mdevice.userdata,Base64.NO_WRAP));
	        			}
	        			
	        			deviceInfos.deviceInfos.add(info);
	        			if(isScanCallbackBoolean)
	        			{
	        				mservice.SendMessage(mservice.MESSAGE_SCANRESULT,deviceInfos);
	        			}
	        			// The map is updated even when no message is posted, so turning the switch
	        			// on later reports only devices seen afresh or changed after that.
	        			deviceList.put(mdevice.id, mdevice);
	        		}        			
        		}
        	}
        }    
    };
		  
  	public Boolean startScan()
	{    		
		Boolean ret;
		// Bluetooth off returns false with no scan; an already running scan returns true and keeps
		// its deviceList.
		if(!BLESwitchStauts()){ return false; }	
		if(isStartScan){return true;}
        LogManager.printf("BluetoothLeLink.startScan");
        
        if(deviceList!=null)
        {
        	deviceList.clear();
        	deviceList = null;
        }
        // A new scan starts with an empty map, so every device is reported again as new.
        deviceList = new HashMap<Long,Device>();

        LogManager.printf("BluetoothLeLink.startScan AAA" );
        ret = mBluetoothAdapter.startLeScan(mLeScanCallback);
        // A refused start leaves isStartScan false, so the next call tries again.
        isStartScan = ret;
    	LogManager.printf(ret.toString());
        return ret;
	}	

    public Boolean stopScan()
    {
    	// When Bluetooth is off this returns false; the system has ended the scan, so a later
    	// startScan starts it again.
    	if(!BLESwitchStauts()){ isStartScan = false; return false; }
    	// Returns true when no scan was started here.
    	if(!isStartScan){return true;}
    	
    	LogManager.printf("BluetoothLeLink.stopScan" );
    	isStartScan = false;
    	// deviceList is kept after stopping, so getScanResult still returns the last scan's
    	// devices.
    	mBluetoothAdapter.stopLeScan(mLeScanCallback);
    	return true;
    }
    
    public HashMap<Long,Device> getScanResult()
    {
    	LogManager.printf("BluetoothLeLink.getScanResult");
    	// Returns the map the scan callback writes to, not a copy; null before the first scan.
    	return deviceList;
    }
    
}
