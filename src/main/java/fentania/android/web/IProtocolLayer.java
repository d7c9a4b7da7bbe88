/*
 * A request layer posts a body, with or without an identity query, and returns the reply.
 */
package fentania.android.web;

public interface IProtocolLayer 
{
	public String Post( String Identity, String body );
	public String Post( String body );
}
