/*
 * Receives each field deCode extracts, in input order: its int tag, value length and value bytes.
 */
package fentania.android.buletooth;

public abstract class ProtocolParseCallback {
	
	public abstract void OnParse(int tag,int length,byte[] value);
}
