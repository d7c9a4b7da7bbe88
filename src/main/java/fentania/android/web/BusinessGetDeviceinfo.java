/*
 * Collects request parameters through put, posts them down the layer chain on execute, and turns
 * the reply into a list of Device entries with a numeric id and an upper-cased MAC. An empty
 * reply, a resultcode other than "000", an item without device_id or mac, or an empty mac all give
 * null rather than a partial list.
 */
package fentania.android.web;

import fentania.android.buletooth.Device;

import com.google.androidlib.json.JsonArrayWrapper;
import com.google.androidlib.json.JsonObjectWrapper;
import com.google.androidlib.json.JsonParser;

import java.util.ArrayList;

import org.json.JSONException;

public class BusinessGetDeviceinfo extends ProtocolBusinessLayer
{
	private JsonObjectWrapper wrapper = null;
	
	public BusinessGetDeviceinfo( )
	{
		wrapper = new JsonObjectWrapper( );
	}
	/**
	 * 请求函数
	 * @return 设备列表, 失败时返回null
	 */
	@Override
	public Object execute( )
	{
		ArrayList<Device> devicelist = new ArrayList<Device>( );
		String strJson = this.DownLayer.Post(wrapper.toString());
		// An empty string is what the lower layers return on failure.
		if( strJson.equals("") )
		{
			devicelist = null;
		}
		else
		{
			JsonObjectWrapper obj = (JsonObjectWrapper) JsonParser.parse(strJson);
			try
			{
				if( obj.has("resultcode") )
				{
					String strResultCode = obj.getString("resultcode");
					if( strResultCode.equals("000") )
					{
						JsonArrayWrapper array = obj.getJSONArray("devicelist");
						for( int index = 0; index < array.length( ); ++ index )
						{
							JsonObjectWrapper item = array.getJSONObject(index);
							// One bad item discards the whole list, so callers get either every
							// device or null.
							if( item.has("device_id") && item.has("mac") )
							{
								if( item.getString("mac").equals("") )
								{
									devicelist = null;
									return devicelist;
								}
								Device device = new Device( );
								device.id = Long.parseLong(item.getString("device_id"));
								// Upper-casing means a mac of "aa:bb" from the server is stored as
								// "AA:BB".
								device.mac = item.getString("mac").toUpperCase( );
								devicelist.add( device );
							}
							else
							{
								devicelist = null;
								return devicelist;
							}
						}
					}
					else
					{
						devicelist = null;
					}
				}
				else
				{
					devicelist = null;
				}
			}
			catch (JSONException e) 
			{
				devicelist = null;
				e.printStackTrace();
			}
		}
		return devicelist;
	}
	
	/**
	 * Adds a string parameter that becomes part of the body sent by execute.
	 */
	public void put( String key,String value )
	{
		try 
		{
			wrapper.put(key, value);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
}
