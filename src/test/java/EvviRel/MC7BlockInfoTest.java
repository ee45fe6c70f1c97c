/*
 * Checks that MC7BlockInfo reads type, language, number, length, protection, section lengths and
 * footer texts from a hand-built block, decodes the change timestamps, and copes with blocks cut
 * short.
 */
package EvviRel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class MC7BlockInfoTest {

	/** An FC 300 in SCL: 36 header bytes, 10 code, 4 interface, no load memory, then the footer. */
	static byte[] block() {
		// Header fields: number at 6-7, total length at 11, interface, data and code lengths at
		// 28-29, 32-33 and 34-35; the 25 footer bytes start at 50.
		byte[] b = new byte[36 + 10 + 4 + 25];
		b[2] = 1;
		b[4] = 4; // SCL
		b[5] = 0x0C; // FC
		ByteUtils.writeUInt16(b, 6, 300);
		b[11] = (byte) b.length;
		b[15] = 3; // know-how protected
		ByteUtils.writeUInt16(b, 28, 4);
		ByteUtils.writeUInt16(b, 32, 6);
		ByteUtils.writeUInt16(b, 34, 10);
		System.arraycopy("AUTHOR01FAMILY01TITLE001".getBytes(), 0, b, 50, 24);
		// Version byte 0x21 reads as "2.1", one digit per nibble.
		b[74] = 0x21;
		return b;
	}

	@Test
	void wholeBlockGivesHeaderLengthsAndFooter() {
		MC7BlockInfo info = new MC7BlockInfo(block());
		assertTrue(info.getIsValid());
		assertEquals(eBlockType.FC, info.getHeader().getBlockType());
		assertEquals(eBlockLanguage.SCL, info.getHeader().getBlockLanguage());
		assertEquals(300, info.getHeader().getBlockNumber());
		assertEquals(75, info.getHeader().getAbsoluteLength());
		assertTrue(info.getHeader().getAtribut_KnowHowProtected());
		assertEquals(10, info.getCodeLength());
		assertEquals(6, info.getDataLength());
		assertEquals(4, info.getInterfaceLength());
		assertEquals("AUTHOR01", info.getFooter().getBlockAuthor());
		assertEquals("FAMILY01", info.getFooter().getBlockFamily());
		assertEquals("TITLE001", info.getFooter().getBlockTitle());
		assertEquals("2.1", info.getFooter().getVersion());
	}

	@Test
	void lastChangeDatesCountMsAndDaysFrom1984() {
		byte[] b = block();
		byte[] stamp = { 0x02, 0x38, 0x17, 0x40, 0x33, (byte) 0xE6 }; // 37230400 ms, day 13286
		// The same stamp goes to the code date at 16 and the interface date at 22; 37230400 ms is
		// 10 h 20 min 30.4 s after midnight.
		System.arraycopy(stamp, 0, b, 16, 6);
		System.arraycopy(stamp, 0, b, 22, 6);
		MC7BlockInfo.BlockHeader header = new MC7BlockInfo(b).getHeader();
		Calendar wanted = new GregorianCalendar(2020, Calendar.MAY, 17, 10, 20, 30);
		wanted.set(Calendar.MILLISECOND, 400);
		assertEquals(wanted.getTime(), header.getLastChangeCodeDate());
		assertEquals(wanted.getTime(), header.getLastChangeInterfaceDate());
	}

	@Test
	void cutBlockLosesFooterOrHeader() {
		// 60 bytes keep the 36-byte header but not the footer, so the block stays valid without
		// one.
		MC7BlockInfo noFooter = new MC7BlockInfo(Arrays.copyOf(block(), 60));
		assertTrue(noFooter.getIsValid());
		assertNull(noFooter.getFooter());
		assertEquals(300, noFooter.getHeader().getBlockNumber());

		// 20 bytes cannot hold the header, so parsing fails and the exception is kept instead of
		// thrown.
		MC7BlockInfo cut = new MC7BlockInfo(Arrays.copyOf(block(), 20));
		assertFalse(cut.getIsValid());
		assertNull(cut.getHeader());
		assertNotNull(cut.getInnerException());
	}
}
