/*
 * Wraps a named MIDP record store in which each record holds one int. The other methods work on
 * the recordStore field, which open returns but does not set itself. A caller therefore opens the
 * store, keeps the result there, reads or saves records, then closes it. Store and stream errors
 * are printed and swallowed, so reads fall back to false or 0.
 */
package Main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// a record store of int records, opened for each read or save
final class Storage {
	private String name;
	RecordStore recordStore;

	Storage(String name) {
		this.name = name;
	}

	RecordStore open() {
		try {
			// Passing true creates the store if it does not exist yet.
			return RecordStore.openRecordStore(name, true);
		} catch (RecordStoreException storeError) {
			storeError.printStackTrace();
			return null;
		}
	}

	boolean hasRecords() {
		try {
			return recordStore.getNumRecords() > 0;
		} catch (RecordStoreException storeError) {
			storeError.printStackTrace();
			return false;
		}
	}

	/**
	 * Record ids in a record store start at 1, and the record must already exist.
	 */
	int readInt(int recordId) {
		try {
			return new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(recordId))).readInt();
		} catch (RecordStoreException storeError) {
			storeError.printStackTrace();
		} catch (IOException ioError) {
			ioError.printStackTrace();
		}
		return 0;
	}

	void setInt(int value, int recordId) {
		byte[] data = toBytes(value);
		try {
			recordStore.setRecord(recordId, data, 0, data.length);
		} catch (RecordStoreException storeError) {
			storeError.printStackTrace();
		}
	}

	void addInt(int value) {
		byte[] data = toBytes(value);
		try {
			recordStore.addRecord(data, 0, data.length);
		} catch (RecordStoreException storeError) {
			storeError.printStackTrace();
		}
	}

	void close() {
		try {
			recordStore.closeRecordStore();
		} catch (RecordStoreException storeError) {
			storeError.printStackTrace();
		}
	}

	/**
	 * DataOutputStream writes the int big-endian, so each record is four bytes, which readInt
	 * decodes back.
	 */
	private static byte[] toBytes(int value) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			new DataOutputStream(bytes).writeInt(value);
		} catch (IOException ioError) {
			ioError.printStackTrace();
		}
		return bytes.toByteArray();
	}
}
