package EvviRel;

import java.nio.charset.Charset;

public class ReadItemResult extends OperationResult {

	private eRegion region;
	private int db;
	private int startByte;
	private int len;
	private byte bit;
	private byte[] buffer;
	private boolean[] boolBuffer;
	private Object tag;
	private boolean isBit;
	private eDataType dataType;
	private int quantity;
	private int order;

	/**
	 * The Region where on PLC the data was read
	 * 
	 * @return
	 */
	public eRegion Region() {
		return region;
	}

	final void setRegion(eRegion value) {
		region = value;
	}

	/**
	 * The DB Index of the read
	 * 
	 * @return
	 */
	public int DB() {
		return db;
	}

	final void setDB(int value) {
		db = value;
	}

	/**
	 * The Start Byte where the data was read
	 * 
	 * @return
	 */
	public int StartByte() {
		return startByte;
	}

	final void setStartByte(int value) {
		startByte = value;
	}

	/**
	 * The length in Bytes of data read
	 * 
	 * @return
	 */
	public int Len() {
		return len;
	}

	final void setLen(int value) {
		len = value;
	}

	/**
	 * The Bit position where the data was read
	 * 
	 * @return 0 if not bit
	 */
	public byte Bit() {
		return bit;
	}

	final void setBit(byte value) {
		bit = value;
	}

	/**
	 * The result buffer. If the request was for bits only. Use Bufferbool to
	 * get boolean[] array
	 * 
	 * @return
	 */
	public byte[] Buffer() {
		return buffer;
	}

	/**
	 * Get the Boolean buffer if readrequest was for bits
	 * 
	 * @return
	 */
	public boolean[] Bufferbool() {
		return boolBuffer;
	}

	final void setBoolBuffer(boolean[] value) {
		boolBuffer = value;
	}

	final void setBuffer(byte[] value) {
		buffer = value;
	}

	/**
	 * User Tag attached to readitem request
	 * 
	 * @return
	 */
	public Object Tag() {
		return tag;
	}

	final void setTag(Object value) {
		tag = value;
	}

	/**
	 * True if this was a single bit read
	 * 
	 * @return
	 */
	public boolean IsBit() {
		return isBit;
	}

	final void setIsBit(boolean value) {
		isBit = value;
	}

	/**
	 * The user defined string to identify a readItem
	 * 
	 * @return
	 */
	public String Itemkey() {
		return itemKey;
	}

	/**
	 * the datatype the readitem request had
	 * 
	 * @return
	 */
	public eDataType DataType() {
		return dataType;
	}

	final void setDataType(eDataType value) {
		dataType = value;
	}

	/**
	 * how many elements of type the request had
	 * 
	 * @return
	 */
	public int Quantity() {
		return quantity;
	}

	final void setQuantity(int value) {
		quantity = value;
	}

	/**
	 * StartPosition of this Result in Response Buffer from Server
	 * 
	 * @return
	 */
	final int getOrder() {
		return order;
	}

	final void setOrder(int value) {
		order = value;
	}

	/**
	 * Counts booleans when IsBit is set, otherwise bytes, so for a bit read it is the number of
	 * bits rather than Len().
	 */
	public int BufferLen() {
		if (isBit) {
			if (boolBuffer == null)
				return 0;
			return boolBuffer.length;
		} else {
			if (buffer == null)
				return 0;
			return buffer.length;
		}

	}

	/**
	 * Decodes the read values using the default charset and trimming
	 * null-terminated strings.
	 * 
	 * @return the decoded values, or null if the quality is not GOOD
	 * @throws IllegalArgumentException
	 */
	public Object getValue() throws IllegalArgumentException {
		return this.getValue(Charset.defaultCharset(), true);
	}

	/**
	 * Decodes the read values according to the data type of the request.
	 * 
	 * @param charset
	 *            charset used for string types
	 * @param trimnullterminatedstring
	 *            whether strings are trimmed at a null terminator
	 * @return the decoded values, or null if the quality is not GOOD
	 * @throws IllegalArgumentException
	 */
	public Object getValue(Charset charset,
			boolean trimnullterminatedstring) throws IllegalArgumentException {

		// Stays null when quality is not GOOD, so callers get null rather than an empty array.
		Object[] results = null;
		int buffPos = 0;
		int inc = 0;

		if (!this.Quality().equals(eQuality.GOOD))
			return results;

		// One slot per requested element; string types fill only the first slot and leave the rest
		// null.
		results = new Object[this.quantity];

		// buffPos advances by the byte width of the type each pass, e.g. three DINT values are
		// read at offsets 0, 4 and 8.
		for (int i = 0; i < this.quantity; i++) {
			switch (this.dataType) {
			case BIT:
				// Indexes boolBuffer from zero, taking consecutive bits from the start of the bool
				// buffer.
				results[i] = this.boolBuffer[buffPos]; // TODO this does not
														// consider startbyte!
				inc = 1;
				break;
			case STRING:
				// The whole string is read at once with quantity as its length in bytes.
				results[i] = ByteUtils.readCharsetString(buffer, buffPos,
						this.quantity, charset.name(), false);
				// The flag cuts the string at its first zero character.
				if (trimnullterminatedstring)
					results[i] = ((String) results[i]).split("\0", -1)[0];
				inc = this.quantity;
				// Setting i to quantity ends the loop after this pass, because the string takes
				// the entire buffer.
				i = this.quantity;
				break;
			case S7STRING:
				results[i] = ByteUtils.readS7String(buffer, buffPos, charset.name(),
						trimnullterminatedstring);
				inc = this.quantity;
				// Same early exit as STRING; the S7 string length comes from the buffer rather
				// than from quantity.
				i = this.quantity;
				break;
			case BYTE:
				results[i] = ByteUtils.readByte(buffer, buffPos);
				inc = 1;
				break;
			case UNICODECHAR:
				results[i] = ByteUtils.readCharChecked(buffer, buffPos);
				inc = 2;
				break;
			case BCD8:
				results[i] = ByteUtils.readBcdByte(buffer, buffPos);
				inc = 1;
				break;
			case INT:
				results[i] = ByteUtils.readInt16Checked(buffer, buffPos);
				inc = 2;
				break;
			// BCD and BCD16 are both decoded as 16-bit BCD over two bytes.
			case BCD:
				results[i] = ByteUtils.readBcdShort(buffer, buffPos);
				inc = 2;
				break;
			case BCD16:
				results[i] = ByteUtils.readBcdShort(buffer, buffPos);
				inc = 2;
				break;
			case DINT:
				results[i] = ByteUtils.readDInt(buffer, buffPos);
				inc = 4;
				break;
			// DATETIME and DATE_AND_TIME share the same 8-byte decoder.
			case DATETIME:
				results[i] = ByteUtils.readDateAndTime(buffer, buffPos);
				inc = 8;
				break;
			case DATE_AND_TIME:
				results[i] = ByteUtils.readDateAndTime(buffer, buffPos);
				inc = 8;
				break;
			case WORD:
				results[i] = ByteUtils.readIntChecked(buffer, buffPos);
				inc = 2;
				break;
			case S5TIME:
				results[i] = ByteUtils.readS5Time(buffer, buffPos);
				inc = 2;
				break;
			case DWORD:
				results[i] = ByteUtils.readUInt32Checked(buffer, buffPos);
				inc = 4;
				break;
			case REAL:
				results[i] = ByteUtils.readFloatChecked(buffer, buffPos);
				inc = 4;
				break;
			case RAWDATA:
				results[i] = buffer[buffPos];
				inc = 1;
				break;
			case TIME:
				results[i] = ByteUtils.readDInt(buffer, buffPos);
				inc = 4;
				break;
			case TIME_OF_DAY:
				results[i] = ByteUtils.readUInt32Checked(buffer, buffPos);
				inc = 4;
				break;
			case DATE:
				results[i] = ByteUtils.readIntChecked(buffer, buffPos);
				inc = 2;
				break;
			case BCD32:
				results[i] = ByteUtils.readBcdInt(buffer, buffPos);
				inc = 4;
				break;
			case BCD64:
				results[i] = ByteUtils.readBcdLong(buffer, buffPos);
				inc = 8;
				break;
			// Unlisted types leave the slot null and keep the previous inc, so buffPos still moves
			// by the last width used.
			default:
				break;

			}

			buffPos += inc;

		}

		return results;
	}
}
