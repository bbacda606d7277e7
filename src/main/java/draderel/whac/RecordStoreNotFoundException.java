/*
 * Narrower RecordStoreException subtype carrying only a message, so callers can catch it
 * separately.
 */
package draderel.whac;

public class RecordStoreNotFoundException extends RecordStoreException {
	public RecordStoreNotFoundException(String error) {
		super(error);
	}
}
