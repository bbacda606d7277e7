package draderel.whac;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Named store of records, kept as one file per store in the app's private storage so that it
 * outlives a restart. Record ids are the zero-based positions that RecordEnumeration.nextRecordId
 * gives. Every change is written to the file at once.
 */
public class RecordStore {

	private File file;
	private List<byte[]> records = new ArrayList<byte[]>();

	private RecordStore(File file) {
		this.file = file;
	}

	private static File getDirectory() {
		return new File(Screen.theActivity.getFilesDir(), "rms");
	}

	/**
	 * A missing store is created empty when createIfNecessary is set; otherwise it throws
	 * RecordStoreNotFoundException.
	 */
	public static RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary)
			throws RecordStoreException, RecordStoreNotFoundException {
		RecordStore rs = new RecordStore(new File(getDirectory(), recordStoreName));

		if (rs.file.exists()) {
			rs.read();
		} else if (createIfNecessary) {
			rs.write();
		} else {
			throw new RecordStoreNotFoundException("Record store not found: " + recordStoreName);
		}

		return rs;
	}

	public static void deleteRecordStore(String recordStoreName)
			throws RecordStoreException, RecordStoreNotFoundException {
		File file = new File(getDirectory(), recordStoreName);

		if (!file.exists()) {
			throw new RecordStoreNotFoundException("Record store not found: " + recordStoreName);
		}
		if (!file.delete()) {
			throw new RecordStoreException("Can't delete record store: " + recordStoreName);
		}
	}

	/**
	 * Returns null when there is no store.
	 */
	public static String[] listRecordStores() {
		String[] names = getDirectory().list();

		return (names == null || names.length == 0) ? null : names;
	}

	/**
	 * Filter, comparator and keepUpdated are ignored: the enumeration gives every record in id
	 * order.
	 */
	public RecordEnumeration enumerateRecords(RecordFilter filter, RecordComparator comparator,
			boolean keepUpdated) {
		return new RecordEnumeration(records, records.size());
	}

	/**
	 * Returns the new record's id.
	 */
	public int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
		records.add(copy(data, offset, numBytes));
		write();

		return records.size() - 1;
	}

	public void setRecord(int recordId, byte[] newData, int offset, int numBytes)
			throws RecordStoreException {
		records.set(recordId, copy(newData, offset, numBytes));
		write();
	}

	/**
	 * Changes are already written, so there is nothing left to do.
	 */
	public void closeRecordStore() throws RecordStoreException {
	}

	private static byte[] copy(byte[] data, int offset, int numBytes) {
		byte[] record = new byte[numBytes];
		System.arraycopy(data, offset, record, 0, numBytes);

		return record;
	}

	/**
	 * File layout: the record count, then per record its length and bytes (DataOutputStream ints).
	 */
	private void read() throws RecordStoreException {
		try {
			DataInputStream is = new DataInputStream(new FileInputStream(file));
			try {
				int count = is.readInt();
				for (int i = 0; i < count; ++i) {
					byte[] record = new byte[is.readInt()];
					is.readFully(record);
					records.add(record);
				}
			} finally {
				is.close();
			}
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
	}

	private void write() throws RecordStoreException {
		try {
			file.getParentFile().mkdirs();

			DataOutputStream os = new DataOutputStream(new FileOutputStream(file));
			try {
				os.writeInt(records.size());
				for (int i = 0; i < records.size(); ++i) {
					os.writeInt(records.get(i).length);
					os.write(records.get(i));
				}
			} finally {
				os.close();
			}
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
	}
}
