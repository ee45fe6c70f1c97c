/*
 * Builds S7 reply frames by hand and feeds them to ByteConverter.parseResponse, checking the
 * result code and the payload it extracts for reads, writes, system status list reads and block
 * uploads. frame lays out the header bytes and bytes turns int literals into a byte array. Each
 * test passes a frame together with the read flag and the service code that the converter needs to
 * choose how to parse it.
 */
package EvviRel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Replies laid out as a PLC sends them over ISO-on-TCP. */
class ParseResponseTest {

	private final ByteConverter converter = new ByteConverter(eTypeOfCommunication.TCP);

	/**
	 * Taking ints lets values above 127, such as 0xFF, be written without casts; each value is cut
	 * to its low byte.
	 */
	static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			b[i] = (byte) values[i];
		}
		return b;
	}

	/** TPKT, COTP data, and an S7 header; ack data (3) carries the error word, user data (7) not. */
	static byte[] frame(int rosctr, int error, byte[] param, byte[] data) {
		// Ack data headers are 12 bytes because they end with the error word at offset 17, while
		// user data headers are 10. Example: rosctr 3 with 2 parameter bytes and 6 data bytes
		// gives 7 + 12 + 2 + 6 = 27 bytes.
		int header = rosctr == 7 ? 10 : 12;
		byte[] f = new byte[7 + header + param.length + data.length];
		f[0] = 3;
		// The length at offset 2 counts the whole frame, including these first 4 bytes.
		ByteUtils.writeUInt16(f, 2, f.length);
		f[4] = 2;
		f[5] = (byte) 0xF0;
		f[6] = (byte) 0x80;
		f[7] = 0x32;
		f[8] = (byte) rosctr;
		ByteUtils.writeUInt16(f, 13, param.length);
		ByteUtils.writeUInt16(f, 15, data.length);
		if (rosctr != 7) {
			ByteUtils.writeUInt16(f, 17, error);
		}
		System.arraycopy(param, 0, f, 7 + header, param.length);
		System.arraycopy(data, 0, f, 7 + header + param.length, data.length);
		return f;
	}

	@Test
	void readReply() {
		// The item has return code 0xFF and transport 4, and its length of 16 is counted in bits,
		// so 16 / 8 = 2 payload bytes.
		ResponseData r = converter.parseResponse(frame(3, 0, bytes(4, 1), bytes(0xFF, 4, 0, 16, 1, 2)), true, ServiceCode.ReadWrite);
		assertEquals(0, r.result);
		assertArrayEquals(bytes(1, 2), r.data);

		// With transport 9 the length counts bytes, so a length of 3 gives three bytes.
		r = converter.parseResponse(frame(3, 0, bytes(4, 1), bytes(0xFF, 9, 0, 3, 7, 8, 9)), true, ServiceCode.ReadWrite);
		assertArrayEquals(bytes(7, 8, 9), r.data);

		// A return code other than 0xFF becomes the result as it stands, so 0x0A gives 10.
		r = converter.parseResponse(frame(3, 0, bytes(4, 1), bytes(0x0A, 0, 0, 0)), true, ServiceCode.ReadWrite);
		assertEquals(10, r.result);
		r = converter.parseResponse(frame(3, 0, bytes(4, 1), bytes(0xFF, 7, 0, 1, 1)), true, ServiceCode.ReadWrite);
		assertEquals(-129, r.result, "unknown transport size");
		// A nonzero error word in the header becomes the result, even when there is no data.
		r = converter.parseResponse(frame(3, 0x8104, bytes(4, 1), bytes()), true, ServiceCode.ReadWrite);
		assertEquals(0x8104, r.result);
	}

	@Test
	void writeReply() {
		// A write reply carries one return byte per item: 0xFF gives 0, any other byte gives its
		// own value, and a read function code (4) in the parameters gives -128.
		assertEquals(0, converter.parseResponse(frame(3, 0, bytes(5, 1), bytes(0xFF)), false, ServiceCode.ReadWrite).result);
		assertEquals(5, converter.parseResponse(frame(3, 0, bytes(5, 1), bytes(5)), false, ServiceCode.ReadWrite).result);
		assertEquals(-128, converter.parseResponse(frame(3, 0, bytes(4, 1), bytes(0xFF)), false, ServiceCode.ReadWrite).result);
	}

	@Test
	void systemStatusListReply() {
		// The data item uses transport 9 with a length of 10, so the expected payload is the ten
		// bytes that follow the 4-byte item header.
		byte[] param = bytes(0, 1, 0x12, 8, 0x12, 0x84, 1, 1, 0, 0, 0, 0);
		byte[] data = bytes(0xFF, 9, 0, 10, 0, 0x11, 0, 0, 0, 2, 0, 1, 0xAB, 0xCD);
		ResponseData r = converter.parseResponse(frame(7, 0, param, data), true, ServiceCode.GetSZL);
		assertEquals(0, r.result);
		assertArrayEquals(bytes(0, 0x11, 0, 0, 0, 2, 0, 1, 0xAB, 0xCD), r.data);

		r = converter.parseResponse(frame(7, 0, param, bytes(0x0A, 0, 0, 0)), true, ServiceCode.GetSZL);
		assertEquals(10, r.result);
	}

	@Test
	void uploadReplies() {
		// The start reply holds the upload id 7 at offset 7, followed by a 7-character length
		// string. The test expects the id back as the single data byte.
		byte[] start = bytes(0x1D, 0, 1, 0, 0, 0, 0, 7, 7, '0', '0', '0', '0', '0', '7', '5');
		ResponseData r = converter.parseResponse(frame(3, 0, start, bytes()), true, ServiceCode.GetDownloadID);
		assertEquals(0, r.result);
		assertArrayEquals(bytes(7), r.data);
		assertEquals(0xD209, converter.parseResponse(frame(3, 0xD209, bytes(0x1D), bytes()), true, ServiceCode.GetDownloadID).result);

		// Parameter byte 1 is 1 while more parts follow, which gives result 0; a 0 marks the last
		// part and gives -1.
		r = converter.parseResponse(frame(3, 0, bytes(0x1E, 1), bytes(0, 3, 0, 0xFB, 1, 2, 3)), true, ServiceCode.GetDownloadData);
		assertEquals(0, r.result, "more parts follow");
		assertArrayEquals(bytes(1, 2, 3), r.data);
		r = converter.parseResponse(frame(3, 0, bytes(0x1E, 0), bytes(0, 2, 0, 0xFB, 4, 5)), true, ServiceCode.GetDownloadData);
		assertEquals(-1, r.result, "last part");
		assertArrayEquals(bytes(4, 5), r.data);
		// A last part whose length word is 0 gives -129 instead.
		r = converter.parseResponse(frame(3, 0, bytes(0x1E, 0), bytes(0, 0, 0, 0xFB)), true, ServiceCode.GetDownloadData);
		assertEquals(-129, r.result, "empty part");
	}
}
