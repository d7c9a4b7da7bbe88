/*
 * Base for request objects: execute sends through the layer given to setDownLayer.
 */
package fentania.android.web;

public abstract class ProtocolBusinessLayer 
{
	IProtocolLayer DownLayer = null;
	public void setDownLayer( IProtocolLayer layer )
	{
		DownLayer = layer;
	}
	
	abstract Object execute( );
}
