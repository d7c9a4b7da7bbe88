package fentania.android.web;

/*
 * 业务层提供者:
 * 1.1 负责提供所有的业务对象
 */
public class BusinessProvider 
{	
	/**类描述:	创建获取全局参数业务对象
	 * @return: 返回生成的对象
	 */
	public static BusinessGetAccount CreateBusinessGetAccount( )
	{
		// Host, MPID and OpenID are read when this is called, so the config must be filled before
		// any business object is created.
		BusinessConfig config = BusinessConfig.getInstance( );
		
		BusinessGetAccount accountobj = new BusinessGetAccount( );
		
		ProtocolTransmissionLayer layer1 = new ProtocolTransmissionLayer(config.GetHost());	
		ProtocolAuthenticationLayer layer2 = new ProtocolAuthenticationLayer(config.GetMPID( ), config.GetOENID( ));
		// An empty service action means the request carries no serviceaction field.
		String ActionString = "action_lapp_getaccount";
		String ServiceAction = "";
		ProtocolAccessLayer layer3 = new ProtocolAccessLayer(ActionString, ServiceAction);
		
		// Chain order is business, then access, then authentication, then transmission. Each layer
		// posts to the one below it.
		layer2.SetDownLayer(layer1);
		layer3.setDownLayer(layer2);
		accountobj.setDownLayer(layer3);
		
		return accountobj;
	}
	
	/**类描述:	创建获取设备列表业务对象
	 * @return: 返回生成的对象
	 */
	public static BusinessGetDeviceinfo CreateBusinessGetDeviceinfo( )
	{
		BusinessConfig config = BusinessConfig.getInstance( );
		
		BusinessGetDeviceinfo deviceinfoobj = new BusinessGetDeviceinfo( );
		
		ProtocolTransmissionLayer layer1 = new ProtocolTransmissionLayer(config.GetHost());	
		ProtocolAuthenticationLayer layer2 = new ProtocolAuthenticationLayer( config.GetMPID( ), config.GetOENID( ) );
		// Same chain as the account request. Only the action pair differs.
		String ActionString = "action_lapp_jsapi_bussiness";
		String ServiceAction = "action_devicelist";
		ProtocolAccessLayer layer3 = new ProtocolAccessLayer(ActionString, ServiceAction);
		
		layer2.SetDownLayer(layer1);
		layer3.setDownLayer(layer2);
		deviceinfoobj.setDownLayer(layer3);
		
		return deviceinfoobj;
	}
	
	/**类描述:	创建业务数据同步对象
	 * @return: 返回生成的对象
	 */
	public static BusinessUploadData createBusinessUploadData( )
	{
		BusinessConfig config = BusinessConfig.getInstance( );
		
		BusinessUploadData uploadobj = new BusinessUploadData( );
		
		ProtocolTransmissionLayer layer1 = new ProtocolTransmissionLayer(config.GetHost());	
		ProtocolAuthenticationLayer layer2 = new ProtocolAuthenticationLayer(config.GetMPID( ),config.GetOENID( ) );
		// Same chain again. Only the action pair differs.
		String ActionString = "action_lapp_weixindatasync";
		String ServiceAction = "action_weixindatasync";
		ProtocolAccessLayer layer3 = new ProtocolAccessLayer(ActionString, ServiceAction);
		
		layer2.SetDownLayer(layer1);
		layer3.setDownLayer(layer2);
		uploadobj.setDownLayer(layer3);
		
		return uploadobj;
	}
}
