package fentania.android.web;

import com.google.androidlib.json.JsonObjectWrapper;
import com.google.androidlib.json.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolAccessLayer implements IProtocolLayer
{
	private String Action = "";
	private String ServiceAction = "";
	
	private IProtocolLayer downLayer = null;
	public ProtocolAccessLayer( String action, String serviceaction )
	{
		Action = action;
		ServiceAction = serviceaction;
	}
	
	public void setDownLayer( IProtocolLayer layer )
	{
		downLayer = layer;
	}
	
	/**
	 * 本层不使用此接口
	 * @param Identity
	 * @param body
	 * @return null
	 */
	@Override
	public String Post( String Identity, String body )
	{		
		return null;
	}
	
	/**
	 * 组装action及参数后交给下层发送
	 * @param body
	 * @return 返回的result字串, 失败时为空串
	 */
	@Override
	public String Post( String body )
	{
		// The request has the shape {"action":..,"serviceaction":..,"paramlist":{..}}.
		// serviceaction and paramlist are left out when they are empty.
		JsonObjectWrapper req = new JsonObjectWrapper( );
		try 
		{
			req.put( "action", Action );
			if( !ServiceAction.equals("") )
			{
				req.put( "serviceaction", ServiceAction );
			}
			if( !body.equals("") )
			{
				JSONObject bodyObject = new JSONObject( body );
				req = req.put( "paramlist", bodyObject );
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		String reqString = req.toString( );
		// paramlist is put as a JSON object, so it goes out as a plain object with its values'
		// escapes intact.
		// downLayer must be set first, because a null one throws NullPointerException.
		String strJson = downLayer.Post( reqString );
		if( strJson.equals("") )
		{		
		}
		else
		{
			JsonObjectWrapper bodyWrapper = (JsonObjectWrapper) JsonParser.parse( strJson );
			
			try 
			{
				// A missing status, status "0", a missing result or a JSON error all yield "".
				// Otherwise the result field goes up to the business layer.
				if( bodyWrapper.has("status") )
				{
					String strStatus = bodyWrapper.getString("status");
					if( strStatus.equals("0") )
					{
						strJson = "";
					}
					else
					{
						if( bodyWrapper.has("result") )
						{
							strJson = bodyWrapper.getString("result");
						}
						else
						{
							strJson = "";
						}
					}
				}
				else
				{
					strJson = "";
				}
			} 
			catch (JSONException e) 
			{
				strJson = "";
				e.printStackTrace();
			}
		}
		return strJson;
	}
}
