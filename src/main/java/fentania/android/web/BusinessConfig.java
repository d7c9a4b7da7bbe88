/*
 * Holds one process-wide set of connection settings (host, MPID, OPENID, account).
 * BusinessProvider reads them each time it builds a protocol chain, so the setters must run before
 * the Create methods.
 */
package fentania.android.web;

/*
 * 业务配置
 */
public class BusinessConfig 
{
	/*
	 * 单例实现:
	 */
	private static BusinessConfig myconfig = null;
	public static BusinessConfig getInstance( )
	{
		// The instance is created on the first call and reused afterwards.
		if( myconfig == null )
		{
			myconfig = new BusinessConfig( );
		}
		return myconfig;
	}
	
	private String MPID = "";
	public void SetMPID( String value )
	{
		MPID = value;
	}
	
	private String OPENID = "";
	public void SetOPENID( String value )
	{
		OPENID = value;
	}
	
	private String Host = "";
	public void SetHost( String value )
	{
		Host = value;
	}
	
	private String account = "";
	public void SetAccount( String value )
	{
		account = value;
	}
	
	public String GetMPID( )
	{
		return MPID;
	}
	
	public String GetOPENID( )
	{
		return OPENID;
	}
	
	public String GetHost( )
	{
		return Host;
	}
	
	public String GetAccount( )
	{
		return account;
	}
}
