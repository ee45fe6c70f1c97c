package EvviRel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

/** Write encodings read back by the result decoders. */
class CodecTest {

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
		r.get_WORD();
		r.get_DWORD();
		r.get_REAL();
		r.get_UniCodeChar();
		r.get_BCD16();
		r.get_S5TIME();
		assertDateTime(r.get_DATE_AND_TIME());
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
		data.applyResultCode("0");
		Object[] values = data.getValues();
		assertDateTime((Calendar) values[0]);
		assertDateTime((Calendar) values[1]);

		ReadItemResult item = new ReadItemResult();
		item.setDataType(eDataType.DATE_AND_TIME);
		item.setQuantity(1);
		item.setBuffer(buffer);
		item.applyResultCode("0");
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

		ReadDataResult ints = new ReadDataResult(new ReadDataRequest(eRegion.DataBlock, 1, 0, eDataType.DINT, 2));
		ints.setBuffer(w.getBuffer());
		ints.applyResultCode("0");
		assertArrayEquals(new Object[] { 7L, -8L }, ints.getValues());

		ReadItemResult item = new ReadItemResult();
		item.setDataType(eDataType.DWORD);
		item.setQuantity(2);
		item.setBuffer(words.getBuffer());
		item.applyResultCode("0");
		assertArrayEquals(new Object[] { 3000000000L, 5L }, (Object[]) item.getValue());

		ReadResult r = new ReadResult();
		r.setBuffer(words.getBuffer());
		assertEquals(2.25f, r.get_REAL(8));
		assertEquals(12345678, r.get_BCD32(12));
	}

	@Test
	void stringsDecode() {
		WriteRequest w = new WriteRequest();
		w.addString("hello", "US-ASCII", false);
		ReadItemResult item = new ReadItemResult();
		item.setDataType(eDataType.STRING);
		item.setQuantity(5);
		item.setBuffer(w.getBuffer());
		item.applyResultCode("0");
		assertEquals("hello", ((Object[]) item.getValue())[0]);

		ReadResult r = new ReadResult();
		r.setBuffer(new byte[] { 10, 3, 'a', 'b', 'c', 0, 0 });
		assertEquals("abc", r.getS7String(0));
		assertEquals("abc", r.getS7String());
	}
}
