/*
 * Drives a TCPDevice against the PLC server plc, inherited together with the connected device,
 * checking licence refusal, area writes and reads, bit addressing, long transfers, error qualities
 * and the device log. Each check reads back through device or straight out of the memory of plc.
 */
package EvviRel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import EvviRel.OperationResult.eQuality;
import plcstandin.PlcStandIn;

class DeviceTest extends StandInTest {

	static ReadRequest readRequest(eRegion region, int db, int start, int len) {
		ReadRequest r = new ReadRequest();
		r.setRegion(region);
		r.setDB(db);
		r.setStartByte(start);
		r.setLen(len);
		return r;
	}

	static WriteRequest writeRequest(eRegion region, int db, int start) {
		WriteRequest w = new WriteRequest();
		w.setRegion(region);
		w.setDB(db);
		w.setStartByte(start);
		return w;
	}

	@Test
	void connectRefusesWithoutLicence() {
		// A made-up user and key make connect fail with a licence quality, and the device stays
		// unconnected for later reads.
		authentication.setUser("Some User");
		authentication.setSerial("12345-678-901234-5678901");
		TCPDevice other = new TCPDevice("127.0.0.1", 0, 2, ePLCType.S7_300_400_compatibel);
		other.setPort(plc.getPort());
		OperationResult result = other.connect();
		assertEquals(eQuality.BAD_LICENSE_ERROR, result.Quality());
		assertEquals(eQuality.BAD_DEVICE_IS_NOT_CONNECTED, other.read(new ReadRequest[] { readRequest(eRegion.DataBlock, 1, 0, 2) })[0].Quality());
		assertTrue(other.getLog().contains("Wrong username or serialkey!"));
	}

	@Test
	void writesAndReadsAreas() {
		WriteRequest values = writeRequest(eRegion.DataBlock, 1, 10);
		values.addInt((short) -2);
		values.addReal(2.5f);
		WriteRequest bits = writeRequest(eRegion.Flags_Markers, 0, 3);
		// Writing starts at bit 6 of flags byte 3.
		bits.setBit((byte) 6);
		bits.addBit(new boolean[] { true, false, true });
		WriteResult[] written = device.write(new WriteRequest[] { values, bits });
		assertEquals(eQuality.GOOD, written[0].Quality());
		assertFalse(written[0].IsBit());
		assertTrue(written[1].IsBit());
		assertEquals("Good", written[1].Message());
		// True at bit 6 gives 0x40 in byte 3, false at bit 7 leaves it clear, and the third bit
		// carries over as 0x01 in byte 4.
		assertEquals((byte) 0x40, plc.getArea(PlcStandIn.FLAGS, 0)[3]);
		assertEquals((byte) 0x01, plc.getArea(PlcStandIn.FLAGS, 0)[4]);

		ReadRequest bitRead = readRequest(eRegion.Flags_Markers, 0, 3, 3);
		bitRead.setBit((byte) 6);
		bitRead.setIsBit(true);
		// Six bytes from DB 1 at 10 hold the INT and the REAL, read in order by the cursor; the
		// bit read asks for three bits from the same start as the write.
		ReadResult[] read = device.read(new ReadRequest[] { readRequest(eRegion.DataBlock, 1, 10, 6), bitRead });
		assertEquals(eQuality.GOOD, read[0].Quality());
		assertEquals(1, read[0].DB());
		assertEquals(-2, read[0].get_INT());
		assertEquals(2.5f, read[0].get_REAL());
		assertArrayEquals(new boolean[] { true, false, true }, read[1].Bufferbool());
		assertEquals(1, read[1].getDiagnosticLog().size());
	}

	@Test
	void longerThanOnePduIsSplit() {
		byte[] data = new byte[700];
		for (int i = 0; i < data.length; i++) {
			// Each byte holds the low eight bits of i*7, so a chunk written at the wrong offset
			// would not match.
			data[i] = (byte) (i * 7);
		}
		WriteRequest w = writeRequest(eRegion.DataBlock, 1, 200);
		w.setBuffer(data);
		assertEquals(eQuality.GOOD, device.write(new WriteRequest[] { w })[0].Quality());
		// The 700 bytes must land at 200 to 899 of DB 1 and come back whole in one read result.
		assertArrayEquals(data, java.util.Arrays.copyOfRange(plc.getArea(PlcStandIn.DATA_BLOCKS, 1), 200, 900));
		assertArrayEquals(data, device.read(new ReadRequest[] { readRequest(eRegion.DataBlock, 1, 200, 700) })[0].Buffer());
	}

	@Test
	void errorsReachTheResult() throws Exception {
		ReadResult[] read = device.read(new ReadRequest[] { readRequest(eRegion.DataBlock, 9, 0, 2),
				readRequest(eRegion.DataBlock, 2, 49, 2) });
		// DB 9 does not exist, and a two-byte access at 49 runs past the end of DB 2; a failed
		// read carries no buffer.
		assertEquals(eQuality.BAD_ITEM_NOT_EXISTS, read[0].Quality());
		assertEquals(eQuality.BAD_ADDRESS_OUT_OF_RANGE, read[1].Quality());
		assertNull(read[1].Buffer());
		WriteRequest w = writeRequest(eRegion.DataBlock, 2, 49);
		w.addWord(1);
		assertEquals(eQuality.BAD_ADDRESS_OUT_OF_RANGE, device.write(new WriteRequest[] { w })[0].Quality());

		device.disconnect();
		assertEquals(eQuality.BAD_DEVICE_IS_NOT_CONNECTED, device.write(new WriteRequest[] { w })[0].Quality());

		int port = plc.getPort();
		plc.close();
		TCPDevice gone = new TCPDevice("127.0.0.1", 0, 2, ePLCType.S7_300_400_compatibel);
		gone.setPort(port);
		// With plc closed, the connection attempt fails and the result keeps the exception that
		// caused it.
		OperationResult result = gone.connectToPLC();
		assertEquals(eQuality.BAD_CANNOT_CONNECT_TO_PLC, result.Quality());
		assertNotNull(result.InnerException());
	}

	@Test
	void deviceLogShowsConnectionAndFrames(@TempDir Path folder) throws Exception {
		assertTrue(device.getLog().contains("Connected to 127.0.0.1:" + plc.getPort()));
		device.read(new ReadRequest[] { readRequest(eRegion.DataBlock, 1, 0, 2) });
		// Frames are logged only after setDebugEnabled(true).
		assertFalse(device.getLog().contains("sent:"));

		device.setDebugEnabled(true);
		device.read(new ReadRequest[] { readRequest(eRegion.DataBlock, 1, 0, 2) });
		device.disconnect();
		String log = device.getLog();
		assertTrue(log.contains("sent: 03 00 00 1F 02 F0 80 32 01"));
		assertTrue(log.contains("received: 03 00 00 1B 02 F0 80 32 03"));
		assertTrue(log.contains("Disconnected from 127.0.0.1"));
		Path file = folder.resolve("device.log");
		// saveLog writes the log text unchanged, so the file equals getLog.
		assertTrue(device.saveLog(file.toString()));
		assertEquals(log, Files.readString(file));
	}
}
