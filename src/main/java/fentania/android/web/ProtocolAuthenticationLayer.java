/*
 * Signs each request with a fresh timestamp and a random nonce, and builds a query string carrying
 * the app id, signature, MPID and OPENID. It hands that query and the unchanged body to the down
 * layer's two-argument Post. It returns an empty string when no down layer is set or when MPID or
 * OPENID is empty, so those values must be set before posting.
 */
package fentania.android.web;

import fentania.android.buletooth.Convert;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;


public class ProtocolAuthenticationLayer implements IProtocolLayer
{
	private final String APPID = "YOUR_APP_ID";
	private final String TOKEN = "YOUR_TOKEN";
	private String MPID = "";
	private String OPENID = "";
	
	private IProtocolLayer DownLayer = null;
	
	public ProtocolAuthenticationLayer( String mpid, String openid )
	{
		MPID = mpid;
		OPENID = openid;
	}
	
	public void SetMPID( String value )
	{
		MPID = value;
	}
	
	public void SetOpenID( String value )
	{
		OPENID = value;
	}
	
	public void SetDownLayer( IProtocolLayer layer )
	{
		DownLayer = layer;
	}
	
	/**
	 * 生成签名
	 * @param timestamp
	 * @param nonce
	 * @param token
	 */
	private String GetSignature( String timestamp, String nonce, String token )
	{
		ArrayList<String> strlist = new ArrayList<String>( );
		strlist.add( timestamp );
		strlist.add( nonce );
		strlist.add( token );

		// Plain lexicographic order makes the signature independent of argument order: the same
		// timestamp, nonce and token give the same hash whichever order they arrive in.
		Collections.sort(strlist, new Comparator<String>() 
		{
			@Override
			public int compare(String lhs, String rhs) 
			{
				return lhs.compareTo(rhs);
			}
		});
		
		String ret = "";
		for( int index = 0; index < strlist.size( ); ++ index )
		{
			ret += strlist.get(index);
		}
		
		try 
		{
			ret = new String( ret.getBytes( ), "UTF-8" );
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		
		try 
		{
			MessageDigest d = MessageDigest.getInstance("SHA1"); 
			d.update( ret.getBytes( ) );
			byte[] buffer = d.digest( );
			// The digest is turned into hex and lower-cased before it is used in the query.
			ret = Convert.bytearrToHexString( buffer );
			ret = ret.toLowerCase( );
		} 
		catch (NoSuchAlgorithmException e) 
		{
			e.printStackTrace();
		}	
		return ret;
	}
	
	/**
	 * 生成身份认证字串
	 * @return 返回生成的字串
	 */
	private String BuildIdentity( )
	{
		String ret = "";
		if( MPID.equals("") || OPENID.equals("") )
		{
			return ret;
		}
		java.sql.Timestamp d = new java.sql.Timestamp(System.currentTimeMillis());
		SecureRandom random = new SecureRandom( );
		
		String timestamp = String.valueOf(d.getTime());
		// The nonce ranges from 0 to Integer.MAX_VALUE - 1.
		String nonce = String.valueOf(random.nextInt(Integer.MAX_VALUE));
		String signature = GetSignature(timestamp, nonce, TOKEN);
		// The result starts with "?" because the transmission layer appends it directly to the
		// host URL.
		ret = String.format("?appid=%1$s&signature=%2$s&timestamp=%3$s&nonce=%4$s&MPID=%5$s&OpenID=%6$s", 
				APPID, signature, timestamp, nonce, MPID, OPENID);
		return ret;
	}
	
	/**
	 * 本层不使用此接口
	 * @param Identity
	 * @param body
	 * @return 空串
	 */
	@Override
	public String Post( String Identity, String body )
	{		
		// Returns an empty string rather than null, which is this layer's failure value.
		return "";
	}
	
	@Override
	public String Post(String body) 
	{
		if( DownLayer == null )
		{
			return "";
		}
		
		String identity = BuildIdentity( );
		if( identity == "" )
		{
			return "";
		}
		
		// Forwards the identity and the untouched body, and passes the reply up unchanged.
		return DownLayer.Post(identity, body);
	}
}
