package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Keeps one record per store, each named "xforce" plus the path, and an index of those store names
 * saved under "saveListPath", which never lists itself.
 */
public final class RecordStorage {
	private static EntryList entries = new EntryList();
	
	private static StoreEntry findEntry(String path) {
		for (int i = 0; i < entries.size(); i++) {
			StoreEntry entry = (StoreEntry) entries.elementAt(i);
			if (entry.storeName.equals(path)) {
				return entry;
			}
		}
		return null;
	}
	
	/**
	 * Index format: a short count, then per entry the UTF storeName, the loadCount byte and the readCount byte;
	 * loadList reads the same order.
	 */
	private static void saveList() {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream dataStream = new DataOutputStream(byteStream);
		try {
			dataStream.writeShort(entries.size());
			for (int i = 0; i < entries.size(); ++i) {
				StoreEntry entry = (StoreEntry) entries.elementAt(i);
				dataStream.writeUTF(entry.storeName);
				dataStream.writeByte(entry.loadCount);
				dataStream.writeByte(entry.readCount);
			}
			writeRecord("saveListPath", byteStream.toByteArray());
			dataStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void loadList() {
		byte[] data = readRecord("saveListPath");
		if (data == null) {
			return;
		}

		ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
		DataInputStream dataStream = new DataInputStream(byteStream);
		entries = new EntryList();
		try {
			int count = dataStream.readShort();
			for (int i = 0; i < count; ++i) {
				StoreEntry entry = new StoreEntry();
				entry.storeName = dataStream.readUTF();
				entry.loadCount = dataStream.readByte();
				entry.readCount = dataStream.readByte();
				// loadCount counts how often the index was loaded and readCount how often the store was
				// read; a store loaded more than 10 times beyond its reads is deleted with its
				// entry.
				entry.loadCount = (byte) (entry.loadCount + 1);
				entries.addElement(entry);
			}
			dataStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println("loadListPath: "+entries.size());
		
		// Walking backwards keeps a removal from skipping the next entry.
		for (int i = entries.size() - 1; i >= 0; i--) {
			StoreEntry entry = (StoreEntry) entries.elementAt(i);
			if (entry.loadCount - entry.readCount > 10) {
				System.out.println("DELETE PATH: "+entry.storeName+"   "+entry.readCount+"   "+entry.loadCount);
				
				String storeName = entry.storeName;

				try {
					RecordStore.deleteRecordStore(storeName);
				} catch (RecordStoreNotFoundException e) {
					Logger.log("not fint: " + storeName);
				} catch (RecordStoreException e) {
					Logger.log("not fint: " + storeName);
				}
				entries.removeElement(entry);
			}
		}
		// Rewrites the index so the new load counts and deletions persist.
		saveList();
	}

	public static void writeRecord(String path, byte[] data) {
		String fullpath = (new StringBuilder("xforce")).append(path).toString();
		try {
			// A new path is indexed before its data is written; the index store is left out, which
			// also keeps saveList from indexing itself.
			if (!fullpath.equals("xforcesaveListPath")) {
				// The stored index is loaded first, so saving it keeps the earlier entries.
				if (entries.size() == 0) {
					loadList();
				}
				StoreEntry entry = findEntry(fullpath);
				if (entry == null) {
					entry = new StoreEntry();
					entry.storeName = fullpath;
					entries.addElement(entry);
					saveList();
				}
			}
			RecordStore recordStore = RecordStore.openRecordStore(fullpath, true);
			// Only record 1 is used: it is overwritten when present, otherwise added as the first
			// record of a new store.
			try {
				if (recordStore.getNumRecords() > 0) {
					recordStore.setRecord(1, data, 0, data.length);
				} else {
					recordStore.addRecord(data, 0, data.length);
				}
			} finally {
				recordStore.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static byte[] readRecord(String path) {
		String fullpath = (new StringBuilder("xforce")).append(path).toString();
		RecordStore recordStore;
		byte[] data;
		try {
			recordStore = RecordStore.openRecordStore(fullpath, false);
			try {
				data = recordStore.getRecord(1);
			} finally {
				recordStore.closeRecordStore();
			}
		} catch (Exception e) {
			// Any failure, including a missing store, reads as null.
			return null;
		}

		if (data != null && !fullpath.equals("xforcesaveListPath")) {
			// The index is loaded on the first read or write, and every successful read bumps the
			// entry's readCount and rewrites the index.
			if (entries != null && entries.size() == 0) {
				loadList();
			}
			StoreEntry entry = findEntry(fullpath);
			if (entry != null) {
				entry.readCount = (byte) (entry.readCount + 1);
			}
			saveList();
		}
		return data;
	}

	public static void writeString(String key, String value) {
		try {
			writeRecord(key, value.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String readString(String key) {
		byte[] data = readRecord(key);
		if (data == null) {
			return null;
		}

		try {
			return new String(data, "UTF-8");
		} catch (Exception e) {
			// Falls back to the platform default encoding if UTF-8 decoding throws.
			return new String(data);
		}
	}

	public static int readFirstByte(String path) {
		byte[] data = readRecord(path);
		if (data == null) {
			// -1 means no record; the first byte is signed, so stored values read as -128 to 127.
			return -1;
		}
		return data[0];
	}
}
