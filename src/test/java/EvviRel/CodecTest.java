/*
 * Round-trips values through the write encoders of WriteRequest and WriteDataRequest and back
 * through the decoders of ReadResult, ReadDataResult, ReadItemResult and ByteUtils, so a change to
 * a byte layout on either side shows here. Each test pins the offsets the encoders must produce by
 * reading at them.
 */
package EvviRel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

/** Write encodings read back by the result decoders. */
class CodecTest {

	/**
	 * A fixed timestamp with non-zero milliseconds, so a DATE_AND_TIME encoding that dropped them
	 * would fail assertDateTime.
	 */
	private static Calendar dateTime() {
		Calendar c = new GregorianCalendar(2024, Calendar.MARCH, 15, 13, 45, 30);
		c.set(Calendar.MILLISECOND, 123);
		return c;
	}

	private static void assertDateTime(Calendar c) {
		assertEquals(2024, c.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
		assertEquals(15, c.get(Calendar.DAY_OF_MONTH));
		assertEquals(13, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(45, c.get(Calendar.MINUTE));
		assertEquals(30, c.get(Calendar.SECOND));
		assertEquals(123, c.get(Calendar.MILLISECOND));
	}

	@Test
	void writeRequestValuesReadBackByReadResult() {
		WriteRequest w = new WriteRequest();
		w.addInt((short) -300);
		w.addInt((short) 200);
		w.addDInt(-70000);
		w.addWord(65000);
		w.addDWord(4000000000L);
		w.addReal(1.5f);
		w.addUniCodeChar('\u00c4');
		w.addBCD16((short) 1234);
		w.addS5TIME(12000);
		w.addDATE_AND_TIME(dateTime());
		w.addTIME_OF_DAY(3723000);
		w.addString("AB");

		ReadResult r = new ReadResult();
		r.setBuffer(w.getBuffer());
		// Offsets follow from each type's size: two INTs end at 4, DINT 4-7, WORD 8-9, DWORD
		// 10-13, REAL 14-17, the character 18-19, BCD16 20-21, S5TIME 22-23, DATE_AND_TIME 24-31,
		// TIME_OF_DAY 32-35 and the two string bytes 36-37.
		assertEquals(-300, r.get_INT(0));
		assertEquals(200, r.get_INT(2));
		assertEquals(-70000, r.get_DINT(4));
		assertEquals(65000, r.get_WORD(8));
		assertEquals(4000000000L, r.get_DWORD(10));
		assertEquals(1.5f, r.get_REAL(14));
		assertEquals('\u00c4', r.get_UniCodeChar(18));
		assertEquals(1234, r.get_BCD16(20));
		assertEquals(12000, r.get_S5TIME(22));
		assertDateTime(r.get_DATE_AND_TIME(24));
		assertEquals(3723000, r.get_TIME_OF_DAY(32));
		assertEquals("AB", r.getString(36, 2));

		// the cursor getters walk the same buffer
		assertEquals(-300, r.get_INT());
		assertEquals(200, r.get_INT());
		assertEquals(-70000, r.get_DINT());
		// These values are read only to move the cursor on to the DATE_AND_TIME at 24.
		r.get_WORD();
		r.get_DWORD();
		r.get_REAL();
		r.get_UniCodeChar();
		r.get_BCD16();
		r.get_S5TIME();
		assertDateTime(r.get_DATE_AND_TIME());
		// The buffer is 38 bytes, so an INT at 37 would need byte 38 and is refused.
		assertThrows(IllegalArgumentException.class, () -> r.get_INT(37));
	}

	@Test
	void writeDataRequestValuesReadBackByDataAndItemResults() {
		WriteDataRequest w = new WriteDataRequest(eRegion.DataBlock, 1, 0);
		w.addDATE_AND_TIME(dateTime());
		w.addDATE_AND_TIME(dateTime());
		byte[] buffer = w.getBuffer();

		ReadDataResult data = new ReadDataResult(new ReadDataRequest(eRegion.DataBlock, 1, 0, eDataType.DATE_AND_TIME, 2));
		data.setBuffer(buffer);
		assertEquals(0, data.getValues().length, "no values before the quality is GOOD");
		// Result code "0" sets the quality to GOOD, after which the 16 bytes decode as two values.
		data.applyResultCode("0");
		Object[] values = data.getValues();
		assertDateTime((Calendar) values[0]);
		assertDateTime((Calendar) values[1]);

		ReadItemResult item = new ReadItemResult();
		item.setDataType(eDataType.DATE_AND_TIME);
		item.setQuantity(1);
		item.setBuffer(buffer);
		item.applyResultCode("0");
		// With quantity 1 only the first eight bytes are decoded; ReadResult then reads the second
		// copy at offset 8.
		assertDateTime((Calendar) ((Object[]) item.getValue())[0]);

		ReadResult r = new ReadResult();
		r.setBuffer(buffer);
		assertDateTime(r.get_DATE_AND_TIME(8));
	}

	@Test
	void typedValuesDecodeInSequence() {
		WriteDataRequest w = new WriteDataRequest(eRegion.DataBlock, 1, 0);
		w.addInt(new int[] { 7, -8 });
		WriteDataRequest words = new WriteDataRequest(eRegion.DataBlock, 1, 0);
		words.addDWord(new long[] { 3000000000L, 5 });
		words.addReal(2.25f);
		words.addBCD32(12345678);

		ReadDataResult ints = new ReadDataResult(new ReadDataRequest(eRegion.DataBlock, 1, 0, eDataType.INT, 2));
		ints.setBuffer(w.getBuffer());
		ints.applyResultCode("0");
		// assertArrayEquals compares with equals, so INT values must come back as Integer and,
		// below, DWORD values as Long.
		assertArrayEquals(new Object[] { 7, -8 }, ints.getValues());

		ReadItemResult item = new ReadItemResult();
		item.setDataType(eDataType.DWORD);
		item.setQuantity(2);
		item.setBuffer(words.getBuffer());
		item.applyResultCode("0");
		assertArrayEquals(new Object[] { 3000000000L, 5L }, (Object[]) item.getValue());

		ReadResult r = new ReadResult();
		r.setBuffer(words.getBuffer());
		// The two DWORDs take bytes 0-7, so the REAL starts at 8 and the BCD32 at 12.
		assertEquals(2.25f, r.get_REAL(8));
		assertEquals(12345678, r.get_BCD32(12));
	}

	@Test
	void stringsDecode() {
		WriteRequest w = new WriteRequest();
		// Five ASCII bytes with no S7 header; quantity 5 reads them back as one string.
		w.addString("hello", "US-ASCII", false);
		ReadItemResult item = new ReadItemResult();
		item.setDataType(eDataType.STRING);
		item.setQuantity(5);
		item.setBuffer(w.getBuffer());
		item.applyResultCode("0");
		assertEquals("hello", ((Object[]) item.getValue())[0]);

		// STRING[6] "abc", then INT 5: the cursor passes the whole field
		ReadResult r = new ReadResult();
		r.setBuffer(new byte[] { 6, 3, 'a', 'b', 'c', 0, 0, 0, 0, 5 });
		assertEquals("abc", r.getS7String(0));
		// Max length 6 plus the two header bytes is 8, so the cursor lands on the INT at byte 8
		// whatever the used length.
		assertEquals("abc", r.getS7String());
		assertEquals(5, r.get_INT());
		r = new ReadResult();
		r.setBuffer(new byte[] { 6, 3, 'a', 'b', 'c', 0, 0, 0, 0, 5 });
		assertEquals("abc", r.getS7String("US-ASCII", false));
		assertEquals(5, r.get_INT());

		// a STRING is cut at its first zero character when the flag is set
		byte[] padded = { 'A', 'B', 'C', 0, 0, 0, 0, 0 };
		item.setQuantity(8);
		item.setBuffer(padded);
		assertEquals("ABC", ((Object[]) item.getValue())[0]);
		// Passing false keeps all eight bytes, zeros included.
		assertEquals("ABC\0\0\0\0\0", ((Object[]) item.getValue(Charset.defaultCharset(), false))[0]);
		ReadDataResult data = new ReadDataResult(new ReadDataRequest(eRegion.DataBlock, 1, 0, eDataType.STRING, 8));
		data.setBuffer(padded);
		data.applyResultCode("0");
		assertEquals("ABC", data.getValues()[0]);

		// a header longer than the 198 bytes read behind it cuts the text to them
		byte[] cut = new byte[200];
		cut[0] = (byte) 254;
		cut[1] = (byte) 254;
		r = new ReadResult();
		r.setBuffer(cut);
		// Bytes 2-199 are all there is, so both getters stop at 198 characters instead of 254.
		assertEquals(198, r.getS7String(0).length());
		assertEquals(198, r.getS7String().length());
	}

	@Test
	void writersEncodeIntArraysBcdWeekdayS5TimeAndS7Strings() {
		Calendar saturday = new GregorianCalendar(2026, Calendar.DECEMBER, 12, 10, 20, 30);
		WriteRequest w = new WriteRequest();
		w.addInt(new int[] { 300, -300 });
		w.addBCD8((byte) 99);
		w.addBCD16((short) 9999);
		w.addBCD32(99999999);
		w.addBCD64(9999999999999999L);
		w.addDATE_AND_TIME(saturday);
		w.addS7String("Pump 3");
		byte[] b = w.getBuffer();
		ReadResult r = new ReadResult();
		r.setBuffer(b);
		assertEquals(300, r.get_INT(0));
		assertEquals(-300, r.get_INT(2));
		// BCD8, BCD16, BCD32 and BCD64 fill bytes 4, 5-6, 7-10 and 11-18 with nines only, so every
		// byte is 0x99.
		for (int i = 4; i < 19; i++) {
			assertEquals((byte) 0x99, b[i], "BCD byte " + i);
		}
		// DATE_AND_TIME takes bytes 19-26; the low nibble of its last byte is the weekday, 7 for
		// Saturday, and the S7 string follows at 27.
		assertEquals(7, b[26] & 0x0F, "Saturday");
		assertEquals("Pump 3", r.getS7String(27));

		WriteDataRequest d = new WriteDataRequest(eRegion.DataBlock, 30, 0);
		d.addInt(new int[] { 300, -300 });
		d.addS5TIME(120000);
		d.addDATE_AND_TIME(saturday);
		d.addS7String("Pump 3");
		b = d.getBuffer();
		r.setBuffer(b);
		assertEquals(-300, r.get_INT(2));
		assertEquals(120000, r.get_S5TIME(4));
		// Here the INT array takes 0-3 and S5TIME 4-5, so DATE_AND_TIME ends at 13 and the string
		// starts at 14.
		assertEquals(7, b[13] & 0x0F, "Saturday");
		assertEquals("Pump 3", r.getS7String(14));
	}

	@Test
	void bcdDecodersGiveTwoDigitsForEveryByte() {
		// Every byte gives two decimal digits, so 0x05 adds "05": 12 05 is 1205, not 125, and 00
		// 03 10 00 is 31000.
		byte[] b = { 0x12, 0x05, 0, 0, 0x07, 0x05, 0, 0x03, 0x10, 0, 0, 0, 0, 0, 0, 0, 0x12, 0x05 };
		ReadResult r = new ReadResult();
		r.setBuffer(b);
		assertEquals(1205, r.get_BCD16(0));
		assertEquals(705, r.get_BCD32(2));
		assertEquals(31000, r.get_BCD32(6));
		// The BCD64 field covers bytes 10-17, with its only non-zero digits in the last two bytes.
		assertEquals(1205, r.get_BCD64(10));
		assertEquals(1205, r.get_BCD16());
		assertEquals(705, r.get_BCD32());
		assertEquals(31000, r.get_BCD32());
		assertEquals(1205, r.get_BCD64());
		assertEquals(1205, ByteUtils.readBcdShort(b, 0));
		assertEquals(705, ByteUtils.readBcdInt(b, 2));
		assertEquals(1205L, ByteUtils.readBcdLong(b, 10));
	}
}
