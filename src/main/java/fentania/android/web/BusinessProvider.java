/*
 * Builds each business object on the same three-layer chain: the access layer adds the action
 * names, the authentication layer signs with MPID and OPENID, and the transmission layer POSTs to
 * the configured host. Each call reads BusinessConfig at that moment, so later config changes do
 * not reach objects already built. The factories differ only in the business class and in the
 * action and service action strings.
 */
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
		BusinessConfig config = BusinessConfig.getInstance( );
		
		BusinessGetAccount accountobj = new BusinessGetAccount( );
		
		ProtocolTransmissionLayer transmissionLayer = new ProtocolTransmissionLayer(config.GetHost());	
		ProtocolAuthenticationLayer authenticationLayer = new ProtocolAuthenticationLayer(config.GetMPID( ), config.GetOPENID( ));
		String ActionString = "action_lapp_getaccount";
		// An empty service action makes the access layer leave out the serviceaction field.
		String ServiceAction = "";
		ProtocolAccessLayer accessLayer = new ProtocolAccessLayer(ActionString, ServiceAction);
		
		// These three links may be set in any order, as long as all are set before execute.
		authenticationLayer.SetDownLayer(transmissionLayer);
		accessLayer.setDownLayer(authenticationLayer);
		accountobj.setDownLayer(accessLayer);
		
		return accountobj;
	}
	
	/**类描述:	创建获取设备列表业务对象
	 * @return: 返回生成的对象
	 */
	public static BusinessGetDeviceinfo CreateBusinessGetDeviceinfo( )
	{
		BusinessConfig config = BusinessConfig.getInstance( );
		
		BusinessGetDeviceinfo deviceinfoobj = new BusinessGetDeviceinfo( );
		
		ProtocolTransmissionLayer transmissionLayer = new ProtocolTransmissionLayer(config.GetHost());	
		ProtocolAuthenticationLayer authenticationLayer = new ProtocolAuthenticationLayer( config.GetMPID( ), config.GetOPENID( ) );
		String ActionString = "action_lapp_jsapi_bussiness";
		String ServiceAction = "action_devicelist";
		ProtocolAccessLayer accessLayer = new ProtocolAccessLayer(ActionString, ServiceAction);
		
		authenticationLayer.SetDownLayer(transmissionLayer);
		accessLayer.setDownLayer(authenticationLayer);
		deviceinfoobj.setDownLayer(accessLayer);
		
		return deviceinfoobj;
	}
	
	/**类描述:	创建业务数据同步对象
	 * @return: 返回生成的对象
	 */
	public static BusinessUploadData createBusinessUploadData( )
	{
		BusinessConfig config = BusinessConfig.getInstance( );
		
		BusinessUploadData uploadobj = new BusinessUploadData( );
		
		ProtocolTransmissionLayer transmissionLayer = new ProtocolTransmissionLayer(config.GetHost());	
		ProtocolAuthenticationLayer authenticationLayer = new ProtocolAuthenticationLayer(config.GetMPID( ),config.GetOPENID( ) );
		String ActionString = "action_lapp_weixindatasync";
		String ServiceAction = "action_weixindatasync";
		ProtocolAccessLayer accessLayer = new ProtocolAccessLayer(ActionString, ServiceAction);
		
		authenticationLayer.SetDownLayer(transmissionLayer);
		accessLayer.setDownLayer(authenticationLayer);
		uploadobj.setDownLayer(accessLayer);
		
		return uploadobj;
	}
}
