/*
 * Checked exception that carries only a message and is extended by RecordStoreNotFoundException.
 */
package draderel.whac;

public class RecordStoreException extends Exception {
	public RecordStoreException(String error) {
		super(error);
	}
}
