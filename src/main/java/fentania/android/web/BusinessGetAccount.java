/*
 * Requests the account by posting an empty body down the layer chain and returns the reply string.
 */
package fentania.android.web;

public class BusinessGetAccount extends ProtocolBusinessLayer
{
	public BusinessGetAccount( )
	{
	}
	
	/**
	 * 请求函数
	 * @return 下层返回的字串
	 */
	@Override
	public Object execute( )
	{	
		return this.DownLayer.Post( "" );
	}
}
