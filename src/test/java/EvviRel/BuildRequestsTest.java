/*
 * Checks how ReadItemRequestCollection.buildRequests turns four item requests into read requests,
 * with and without merging, and how the collection refuses bad items.
 */
package EvviRel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BuildRequestsTest {

	static ReadItemRequest item(String key, eRegion region, int db, int start, eDataType type, int quantity) {
		ReadItemRequest r = new ReadItemRequest();
		r.setItemkey(key);
		r.setRegion(region);
		r.setDB(db);
		r.setStartByte(start);
		r.setDataType(type);
		r.setQuantity(quantity);
		return r;
	}

	/**
	 * Three items share DB 5: a at bytes 0-3 (two INTs) and b at 10-13 (one REAL) lie close
	 * together, while c sits alone at byte 1000; d lies in the flags.
	 */
	static ReadItemRequestCollection collection() throws Exception {
		ReadItemRequestCollection c = new ReadItemRequestCollection();
		c.addReadItemRequest(item("a", eRegion.DataBlock, 5, 0, eDataType.INT, 2));
		c.addReadItemRequest(item("b", eRegion.DataBlock, 5, 10, eDataType.REAL, 1));
		c.addReadItemRequest(item("c", eRegion.DataBlock, 5, 1000, eDataType.BYTE, 1));
		c.addReadItemRequest(item("d", eRegion.Flags_Markers, 0, 4, eDataType.DWORD, 1));
		return c;
	}

	@Test
	void optimizedBuildMergesNearItemsAndKeepsTheDb() throws Exception {
		ReadItemRequestCollection c = collection();
		c.buildRequests(true, 240);
		assertTrue(c.getIsOptimized());
		ReadRequest[] reads = c.getReadRequests();
		// The flags read comes first, then a and b in one read from 0 to 13 (14 bytes, gap
		// included), then c on its own.
		assertEquals(3, reads.length);
		ReadRequest merged = reads[1];
		assertEquals(eRegion.DataBlock, merged.getRegion());
		assertEquals(5, merged.getDB());
		assertEquals(0, merged.getStartByte());
		assertEquals(14, merged.getLen());
		assertEquals(1000, reads[2].getStartByte());
		assertEquals(5, reads[2].getDB());
		ReadItemResult b = c.getResultCollection().getReadItemResult("b");
		// The order of b points at the merged read that carries it, index 1.
		assertEquals(1, b.getOrder());
		assertEquals(4, b.Len());
	}

	@Test
	void plainBuildReadsEachItemOnItsOwn() throws Exception {
		ReadItemRequestCollection c = collection();
		c.buildRequests(false, 240);
		assertFalse(c.getIsOptimized());
		ReadRequest[] reads = c.getReadRequests();
		assertEquals(4, reads.length);
		for (ReadRequest r : reads) {
			assertEquals(r.getRegion() == eRegion.DataBlock ? 5 : 0, r.getDB());
		}
		// A second item with key a, and an item with quantity zero, are both refused.
		assertThrows(Exception.class, () -> c.addReadItemRequest(item("a", eRegion.Input, 0, 0, eDataType.BYTE, 1)));
		assertThrows(Exception.class, () -> c.addReadItemRequest(item("e", eRegion.Input, 0, 0, eDataType.BYTE, 0)));
	}
}
