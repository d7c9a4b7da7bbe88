/*
 * Posts the parameters gathered through put down the layer chain and returns the reply's "resp"
 * string when resultcode is "000". Every failure, whether an empty reply, another code, a missing
 * field or a JSON error, gives an empty string, so callers cannot tell a failure from an empty
 * resp.
 */
package fentania.android.web;

import com.google.androidlib.json.JsonObjectWrapper;
import com.google.androidlib.json.JsonParser;

import org.json.JSONException;

public class BusinessUploadData extends ProtocolBusinessLayer
{
	private JsonObjectWrapper wrapper = null;
	
	public BusinessUploadData( )
	{
		wrapper = new JsonObjectWrapper( );
	}
	/**
	 * 请求函数
	 * @return 返回的resp字串, 失败时为空串
	 */
	@Override
	public Object execute( )
	{
		String strResp = "";
		String strJson = this.DownLayer.Post(wrapper.toString());
		if( strJson.equals("") )
		{
			strResp = "";
		}
		else
		{			
			JsonObjectWrapper obj = (JsonObjectWrapper) JsonParser.parse(strJson);
			
			try 
			{
				// With no resultcode at all, strResp keeps its initial empty value.
				if( obj.has("resultcode") )
				{
					String strResultCode = obj.getString("resultcode");
					if( strResultCode.equals("000") )
					{
						if( obj.has("resp") )
						{
							strResp = obj.getString("resp");
						}
						else
						{
							strResp = "";
						}
					}
					else
					{
						strResp = "";
					}
				}
			} 
			catch (JSONException e) 
			{
				strResp = "";
				e.printStackTrace();
			}
		}
		return strResp;
	}
	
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
