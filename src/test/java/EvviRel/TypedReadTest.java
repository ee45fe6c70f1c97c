/*
 * Writes typed values to the local S7 server and reads them back through TCPDevice. The reads use
 * keyed item collections, with and without optimization, and data request collections with a
 * result listener. Each test starts from zeroed areas, so writeValues runs first. The checks then
 * cover the decoded Java types, the quality of each item, and the failures once the device is
 * disconnected.
 */
package EvviRel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import EvviRel.OperationResult.eQuality;
import plcstandin.PlcStandIn;

class TypedReadTest extends StandInTest {

	/**
	 * Builds the item through BuildRequestsTest.item and then sets the starting bit, which the BIT
	 * item at flag byte 3 uses.
	 */
	static ReadItemRequest item(String key, eRegion region, int db, int start, eDataType type, int quantity, int bit) throws Exception {
		ReadItemRequest r = BuildRequestsTest.item(key, region, db, start, type, quantity);
		r.setBit((byte) bit);
		return r;
	}

	/** DB1: INT -5, 7 at 0, REAL at 4, DWORD at 100; DB2: DINT at 10; flags: bits 3.6, 3.7, 4.0. */
	private void writeValues() {
		// INT -5 and INT 7 fill bytes 0 to 3 and the REAL follows at byte 4, so one request writes
		// all three values.
		WriteDataRequest ints = new WriteDataRequest(eRegion.DataBlock, 1, 0);
		ints.addInt((short) -5);
		ints.addInt((short) 7);
		ints.addReal(6.5f);
		WriteDataRequest dword = new WriteDataRequest(eRegion.DataBlock, 1, 100);
		// 3000000000 lies above the int range, so it is passed as a long.
		dword.addDWord(3000000000L);
		WriteDataRequest dint = new WriteDataRequest(eRegion.DataBlock, 2, 10);
		dint.addDInt(-123456);
		// Writing three bits from bit 6 of byte 3 covers bits 3.6 and 3.7 and runs over into bit
		// 4.0.
		WriteDataRequest bits = new WriteDataRequest(eRegion.Flags_Markers, 0, 3, (byte) 6);
		bits.addBit(new boolean[] { true, false, true });
		WriteDataResult[] written = device.writeData(new WriteDataRequest[] { ints, dword, dint, bits });
		for (WriteDataResult result : written) {
			assertEquals(eQuality.GOOD, result.Quality(), result.toString());
		}
		// Only bits 3.6 and 4.0 are set, which gives 0x40 in byte 3 and 0x01 in byte 4; bit 3.7
		// stays clear.
		assertEquals((byte) 0x40, plc.getArea(PlcStandIn.FLAGS, 0)[3]);
		assertEquals((byte) 0x01, plc.getArea(PlcStandIn.FLAGS, 0)[4]);
	}

	@Test
	void itemCollectionReadsOptimizedAndNot() throws Exception {
		writeValues();
		// Both passes must give the same values; only the optimized flags of the request and the
		// result differ.
		for (boolean optimize : new boolean[] { true, false }) {
			ReadItemRequestCollection items = new ReadItemRequestCollection();
			items.setOptimize(optimize);
			items.addReadItemRequest(item("ints", eRegion.DataBlock, 1, 0, eDataType.INT, 2, 0));
			// This item overlaps the second INT read by "ints", yet it must still get its own
			// result under its own key.
			items.addReadItemRequest(item("%DB1.DBW2", eRegion.DataBlock, 1, 2, eDataType.INT, 1, 0));
			items.addReadItemRequest(item("real", eRegion.DataBlock, 1, 4, eDataType.REAL, 1, 0));
			items.addReadItemRequest(item("dword", eRegion.DataBlock, 1, 100, eDataType.DWORD, 1, 0));
			items.addReadItemRequest(item("dint", eRegion.DataBlock, 2, 10, eDataType.DINT, 1, 0));
			items.addReadItemRequest(item("bits", eRegion.Flags_Markers, 0, 3, eDataType.BIT, 3, 6));
			ReadItemResultCollection results = device.readData(items);
			assertEquals(optimize, items.getIsOptimized());
			assertEquals(optimize, results.getIsOptimize());
			assertEquals("ints", results.getReadItemResult("ints").getItemkey());
			assertEquals(eQuality.GOOD, results.Quality());
			// A result's toString is its key followed by its quality.
			assertEquals("%DB1.DBW2 => Quality GOOD", results.getReadItemResult("%DB1.DBW2").toString());
			// Values come back as Object arrays: INT as Integer, REAL as Float, DWORD and DINT as
			// Long, and BIT as Boolean.
			assertArrayEquals(new Object[] { -5, 7 }, (Object[]) results.getReadItemResult("ints").getValue());
			assertArrayEquals(new Object[] { 6.5f }, (Object[]) results.getReadItemResult("real").getValue());
			assertArrayEquals(new Object[] { 3000000000L }, (Object[]) results.getReadItemResult("dword").getValue());
			assertArrayEquals(new Object[] { -123456L }, (Object[]) results.getReadItemResult("dint").getValue());
			assertArrayEquals(new Object[] { true, false, true }, (Object[]) results.getReadItemResult("bits").getValue());
		}
	}

	@Test
	void dataRequestCollectionWithInvalidRequestAndListener() {
		writeValues();
		ReadDataRequestCollection requests = new ReadDataRequestCollection();
		ReadDataRequest ints = new ReadDataRequest(eRegion.DataBlock, 1, 0, eDataType.INT, 2);
		ReadDataRequest bits = new ReadDataRequest(eRegion.Flags_Markers, 0, 3, eDataType.BIT, 3, (byte) 6);
		// A quantity of 0 is expected to give BAD_ADDRESS_OUT_OF_RANGE.
		ReadDataRequest invalid = new ReadDataRequest(eRegion.DataBlock, 1, 0, eDataType.INT, 0);
		// DB7 is not set up on the server, so the read answers 0x0A. The test expects
		// BAD_ITEM_NOT_EXISTS with an empty values array.
		ReadDataRequest missing = new ReadDataRequest(eRegion.DataBlock, 7, 0, eDataType.BYTE, 1);
		requests.addReadDataRequest(ints);
		requests.addReadDataRequest(bits);
		requests.addReadDataRequest(invalid);
		requests.addReadDataRequest(missing);
		List<ReadDataResult> heard = new ArrayList<>();
		// The notifier collects every result it is handed, the bad ones included.
		device.setReadDataResultChangeNotifier(new ReadDataResultChangeNotifier(heard::add));

		ReadDataResultCollection results = device.readData(requests);
		assertArrayEquals(new Object[] { -5, 7 }, results.getResult(ints.getItemkey()).getValues());
		assertArrayEquals(new Object[] { true, false, true }, results.getResult(bits.getItemkey()).getValues());
		assertEquals(eQuality.BAD_ADDRESS_OUT_OF_RANGE, results.getResult(invalid.getItemkey()).Quality());
		assertEquals(eQuality.BAD_ITEM_NOT_EXISTS, results.getResult(missing.getItemkey()).Quality());
		assertEquals(0, results.getResult(missing.getItemkey()).getValues().length);
		// Four requests give four notifications, and the first one is the very object the
		// collection returns for "ints".
		assertEquals(4, heard.size());
		assertSame(results.getResult(ints.getItemkey()), heard.get(0));
	}

	@Test
	void notConnectedReadsAndWritesFail() throws Exception {
		// Disconnecting first means every read and write below must report
		// BAD_DEVICE_IS_NOT_CONNECTED.
		device.disconnect();
		ReadItemRequestCollection items = new ReadItemRequestCollection();
		items.addReadItemRequest(item("ints", eRegion.DataBlock, 1, 0, eDataType.INT, 2, 0));
		ReadItemResultCollection itemResults = device.readData(items);
		assertEquals(eQuality.BAD_DEVICE_IS_NOT_CONNECTED, itemResults.Quality());
		assertEquals(eQuality.BAD_DEVICE_IS_NOT_CONNECTED, itemResults.getReadItemResult("ints").Quality());
		// An item result's value stays null when nothing was read.
		assertNull(itemResults.getReadItemResult("ints").getValue());

		ReadDataRequestCollection requests = new ReadDataRequestCollection();
		requests.addReadDataRequest(new ReadDataRequest(eRegion.DataBlock, 1, 0, eDataType.INT, 1));
		assertEquals(eQuality.BAD_DEVICE_IS_NOT_CONNECTED, device.readData(requests).getResults()[0].Quality());

		// A single bit at flag 0.0.
		WriteDataRequest bits = new WriteDataRequest(eRegion.Flags_Markers, 0, 0, (byte) 1);
		bits.addBit(true);
		assertEquals(eQuality.BAD_DEVICE_IS_NOT_CONNECTED, device.writeData(new WriteDataRequest[] { bits })[0].Quality());
	}
}
