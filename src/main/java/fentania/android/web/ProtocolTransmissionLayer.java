/*
 * Sends the body as a UTF-8 HTTP POST to the stored URL with the identity query appended, and
 * returns the response text only for status 200. Any other status, a network error or a missing
 * response gives an empty string, which the upper layers treat as failure. Only the two-argument
 * Post does the work; the one-argument form always returns an empty string.
 */
package fentania.android.web;

import fentania.android.buletooth.LogManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ProtocolTransmissionLayer implements IProtocolLayer
{
	private String URL = "";
	
	public ProtocolTransmissionLayer( String url )
	{
		URL = url;
	}
	
	public void SetUrl( String url )
	{
		URL = url;
	}
	
	@Override
	public String Post( String Identity, String body ) 
	{
		String requrlString = URL + Identity;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost post = new HttpPost(requrlString);
		
		HttpResponse rsp = null;
		LogManager.printf(requrlString);
		LogManager.printf(body);
		try 
		{
			try 
			{
				post.setEntity( new StringEntity( body, "UTF-8" ) );
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			}
			
			try 
			{
				// An IOException here leaves rsp null, so the status check below falls through to
				// the empty return.
				rsp = httpclient.execute(post);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			
			if( rsp != null && rsp.getStatusLine( ).getStatusCode( ) == 200 )
			{
				String rspstr = EntityUtils.toString(rsp.getEntity());
				LogManager.printf(rspstr);
				return rspstr;
			}
		} 
		catch (ClientProtocolException e) 
		{
			String msg = e.getMessage();
			LogManager.printf(msg);
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public String Post(String body) 
	{
		return "";
	}
}
