/*
 * Binds an activity to DeviceCollectService and wires the service to a WebView. Execute builds the
 * callback objects and starts the bind; when the connection arrives, the callbacks are registered
 * and HtmlNativeObject is exposed to page script. Initialize then pushes the stored config and
 * starts the service, so SetConfig must come first and Initialize must wait for the connection.
 * Status starts as "None", takes whatever the service's init callback reports, and goes back to
 * "None" on Release.
 */
package com.ixreno.net;

import fentania.android.buletooth.DeviceCollectService;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.webkit.WebView;

public class LoviCoCoBLEClient {

	private ServiceConnection sConnection = null;
	private DeviceCollectService mService = null;
	private StateChange deviceBindStateChange = null;
	private StateChange bluetoothStateChange = null;
	private StateChange deviceStateChange = null;
	private StateChange receiveDataFromWXDevice = null;
	private StateChange scanWXDeviceResult = null;
	private StateChange ServiceInitResult = null;
    private OnInitializedListener lInit;
	private HtmlNativeObject mHtmlNativeObject = null;
	
	private String MPID = "";
	private String OPENID = "";
	private String Host = "";
	private String Status = "";
	
	public LoviCoCoBLEClient()
	{
		// "None" is the not-initialized marker that IsReady tests for.
		Status = "None";
	}
	
	public void SetConfig(String MPID,String OPENID,String Host)
	{
		this.MPID = MPID;
		this.OPENID = OPENID;
		this.Host = Host;
	}
	
	public DeviceCollectService GetService()
	{
		return this.mService;
	}
	
	/**
	 * Ready needs both a connected service and a status other than "None"; the result is a boxed
	 * Boolean.
	 */
	public Boolean IsReady()
	{
		if(mService == null)
			return false;
		if(Status.equals("None"))
			return false;
		return true;
	}
	/**
	 * 程序退出事件
	 * @param activity
	 */
	public void UnBindService(Activity activity)
	{
		if (mService != null)
		{
			mService.Release();
		}
		activity.unbindService(sConnection);
	}
	
	public void Release()
	{
		if (mService != null)
		{
			mService.Release();
		}
		Status = "None";
	}
	
	/**
	 * mService is set only in onServiceConnected, so calling this before the connection arrives
	 * throws NullPointerException on the first line.
	 */
	public void Initialize(WebView webView, Activity activity)
	{
		this.mService.SetConfig(MPID, OPENID, Host);
		mService.initialize();
		mHtmlNativeObject = HtmlNativeObject.getInstance(webView, activity, mService);
	}
	
	public void Execute(final WebView webView, final Activity activity)
	{
		// Each callback forwards to mHtmlNativeObject, which stays null until the connection
		// arrives or Initialize runs.
		deviceBindStateChange = new StateChange(){

			@Override
			public void OnNotify(String result) {
				mHtmlNativeObject.onWXDeviceBindStateChange(result);
			}
		};

		bluetoothStateChange = new StateChange(){

			@Override
			public void OnNotify(String result) {
				mHtmlNativeObject.onWXDeviceBluetoothStateChange(result);
			}
		};

		deviceStateChange = new StateChange(){

			@Override
			public void OnNotify(String result) {
				mHtmlNativeObject.onWXDeviceStateChange(result);
			}
		};

		receiveDataFromWXDevice = new StateChange(){

			@Override
			public void OnNotify(String result) {
				mHtmlNativeObject.onReceiveDataFromWXDevice(result);
			}
		};

		scanWXDeviceResult = new StateChange(){

			@Override
			public void OnNotify(String result) {
				mHtmlNativeObject.onScanWXDeviceResult(result);
			}
		};
		
		ServiceInitResult = new StateChange(){

			@Override
			public void OnNotify(String result) {
				// Stores the service's reported status, which IsReady and getStatus then read.
				Status = result;
				if(lInit != null)
				{
					lInit.onInitialized(result);
				}
			}
		};

		sConnection = new ServiceConnection(){

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				DeviceCollectService.LocalBinder iBinder = (DeviceCollectService.LocalBinder) service;
				mService = iBinder.getService();
				// The callbacks are registered before the bridge object is exposed, so events
				// after this point have a path to the page.
				mService.RegisterEvent(deviceBindStateChange, bluetoothStateChange, deviceStateChange, receiveDataFromWXDevice, scanWXDeviceResult, ServiceInitResult);
				mHtmlNativeObject = HtmlNativeObject.getInstance(webView, activity, mService);
				// An object added here becomes visible to page script only after the WebView's
				// next page load.
				webView.addJavascriptInterface(mHtmlNativeObject, "aikouble");
			}
		};	
		
		Intent servcie = new Intent(activity.getApplicationContext(), DeviceCollectService.class);
		// BIND_AUTO_CREATE starts the service if it is not already running; onServiceConnected
		// fires later, asynchronously.
		activity.bindService(servcie, sConnection, activity.BIND_AUTO_CREATE);
	}

    public void setOnInitializedListener(OnInitializedListener l) {
        lInit = l;
    }
    
    public interface OnInitializedListener {
        void onInitialized(String status);
    }
    
    /**
     * Releases the service and resets Status to "None" before unbinding the connection made in
     * Execute.
     */
    public void unbindService(Activity activity)
	{
		Release();
		activity.unbindService(sConnection);
	}
    
    public String getStatus()
    {
    	return Status;
    }
}
