/*
 * Checks RecordStorage against MicroEmulator's record stores, served from memory by a proxy
 * installed once for the class. One test writes and reads back bytes and strings and checks what
 * missing names give; the other resets the static index to act as restarts and checks which stores
 * survive repeated loads.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

/** RecordStorage over MicroEmulator's record stores (kept in memory here). */
public class RecordStorageTest {
	@BeforeClass
	public static void recordStores() {
		MemoryRecordStoreManager stores = new MemoryRecordStoreManager();
		// The proxy answers getRecordStoreManager with the in-memory manager and null for every
		// other MicroEmulator method.
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
				new Class[] {MicroEmulator.class}, (proxy, method, args) ->
						method.getName().equals("getRecordStoreManager") ? stores : null));
	}

	/** What a restart of the program does to the index: it is read again from its store. */
	private static void restart() throws Exception {
		Field entries = RecordStorage.class.getDeclaredField("entries");
		entries.setAccessible(true);
		entries.set(null, new EntryList());
	}

	@Test
	public void savedDataAndStringsReadBackAndMissingOnesReadAsNothing() {
		RecordStorage.writeRecord("account", new byte[] {4, 5});
		// The second write replaces the first, so readRecord and readFirstByte both see 7, 8, 9.
		RecordStorage.writeRecord("account", new byte[] {7, 8, 9});
		RecordStorage.writeString("host", "sv.example");
		assertArrayEquals(new byte[] {7, 8, 9}, RecordStorage.readRecord("account"));
		assertEquals("sv.example", RecordStorage.readString("host"));
		assertEquals(7, RecordStorage.readFirstByte("account"));
		assertNull(RecordStorage.readRecord("nothing"));
		assertEquals(-1, RecordStorage.readFirstByte("nothing"));
	}

	@Test
	public void storesLoadedTenTimesMoreThanReadAreDeletedAndOnesStillReadAreKept() throws Exception {
		RecordStorage.writeRecord("old", new byte[] {1});
		RecordStorage.writeRecord("used", new byte[] {2});
		restart();
		// A write after a restart keeps the earlier stores in the index.
		RecordStorage.writeRecord("new", new byte[] {3});
		// Twelve restarts, each reading only "used", leave "old" and "new" loaded far more often
		// than read, so both are gone.
		for (int start = 0; start < 12; start++) {
			restart();
			RecordStorage.readRecord("used");
		}
		assertNull(RecordStorage.readRecord("old"));
		assertNull(RecordStorage.readRecord("new"));
		assertArrayEquals(new byte[] {2}, RecordStorage.readRecord("used"));
	}
}
