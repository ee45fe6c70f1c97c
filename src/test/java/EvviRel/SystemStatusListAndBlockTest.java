/*
 * Reads a long system status list and uploads a block from the local S7 server through TCPDevice.
 * It also checks the errors reported for a missing list, a missing block and a device that has
 * been disconnected.
 */
package EvviRel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import EvviRel.OperationResult.eQuality;

class SystemStatusListAndBlockTest extends StandInTest {

	@Test
	void listInSeveralPartsGivesEachEntry() {
		// 12 entries of 28 bytes do not fit one PDU of 240 bytes
		byte[] entries = new byte[12 * 28];
		for (int i = 0; i < 12; i++) {
			// Marking the first and last byte of each entry shows that entries split across
			// several parts come back whole and in order.
			entries[i * 28] = (byte) i;
			entries[i * 28 + 27] = (byte) (100 + i);
		}
		plc.putSystemStatusList(0x0011, 0, 28, entries);
		SystemStatusListResult result = device.readSZL(0x0011, 0);
		assertEquals(eQuality.GOOD, result.Quality());
		assertEquals(12, result.getSZLItemEntrys().size());
		for (int i = 0; i < 12; i++) {
			assertArrayEquals(Arrays.copyOfRange(entries, i * 28, (i + 1) * 28), result.getSZLItemEntrys().get(i).getData());
		}
		// The raw buffer keeps the 8-byte list header (id, index, entry length and count) in front
		// of the entries.
		assertEquals(8 + entries.length, result.getRawDataBuffer().length);
	}

	@Test
	void blockUploadGivesBytesAndBlockInfo() {
		byte[] block = Arrays.copyOf(MC7BlockInfoTest.block(), 600);
		// The server sends at most 240 - 18 = 222 bytes per upload part, so this 600-byte block
		// takes three parts.
		ByteUtils.writeUInt16(block, 34, 10 + 525); // code long enough to take three parts
		System.arraycopy("AUTHOR01FAMILY01TITLE001".getBytes(), 0, block, 575, 24);
		// The last byte 0x13 is expected to read back as version "1.3", one digit per nibble.
		block[599] = 0x13;
		// The block is filed under type code 0x0C, so an upload of eBlockType.FC 300 finds it only
		// if the device asks for that code.
		plc.putBlock(0x0C, 300, block);
		ReadPLCBlockResult result = device.readPLCBlock(eBlockType.FC, 300);
		assertEquals(eQuality.GOOD, result.Quality());
		assertArrayEquals(block, result.getBuffer());
		MC7BlockInfo info = result.getBlockInfo();
		assertEquals(eBlockType.FC, info.getHeader().getBlockType());
		assertEquals(300, info.getHeader().getBlockNumber());
		assertEquals(535, info.getCodeLength());
		assertEquals("TITLE001", info.getFooter().getBlockTitle());
		assertEquals("1.3", info.getFooter().getVersion());
	}

	@Test
	void missingListAndBlockGiveThePlcError() {
		assertEquals(eQuality.BAD_ITEM_NOT_EXISTS, device.readSZL(0x0424, 0).Quality());
		ReadPLCBlockResult block = device.readPLCBlock(eBlockType.DB, 42);
		assertEquals(eQuality.BAD_BLOCK_DOES_NOT_EXIST, block.Quality());
		assertNull(block.getBuffer());
		// After disconnect, both the list read and the block upload must report
		// BAD_DEVICE_IS_NOT_CONNECTED.
		device.disconnect();
		assertEquals(eQuality.BAD_DEVICE_IS_NOT_CONNECTED, device.readSZL(0x0011, 0).Quality());
		assertEquals(eQuality.BAD_DEVICE_IS_NOT_CONNECTED, device.readPLCBlock(eBlockType.DB, 1).Quality());
	}
}
