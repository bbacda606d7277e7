/*
 * Walks the first num entries of a byte-array list in order. nextRecord returns the current entry
 * and advances; nextRecordId returns the zero-based index of the next record without advancing.
 * Both throw RecordStoreException once the end is reached.
 */
package draderel.whac;

import java.util.List;

public class RecordEnumeration {

	private int num=0;
	private int current=0;
	private List<byte[]> data;
		
	public RecordEnumeration(List<byte[]> data, int num)
	{
		this.data=data;
		this.num = num;
	}
	
	public boolean hasNextElement() {
		return (current < num);
	}
	
	public byte[] nextRecord() throws RecordStoreException {
		if (current >= num) {
			throw new RecordStoreException("Error in reading the next Record!");
		}else{
			current++;
			return data.get(current-1);
		} 
	}

	public int nextRecordId() throws RecordStoreException
	{
		if(current>=num)
		{
			throw new RecordStoreException("Error in nextRecordId");
		}else{
			return current;
		}
	}
}
