package EvviRel;

/**
 * Area for Read and Write Operations. Contains information where in PLC data
 * will be read to or written from.
 */
public class ReadRequest {

	private eRegion region;
	private int db;
	private int startByte;
	private int len;
	private byte bit;
	private Object tag;
	private boolean isBit;

	/**
	 * @return Region in which from the stored data will be gathered. On the
	 *         PLCs this can vary depending on the available Regions on the PLC
	 */
	final eRegion getRegion() {
		return region;
	}

	/**
	 * Sets the Region of this ReadRequest.
	 * 
	 * <p>
	 * Note: if you set any other value than DataBlock the DB will be reset to 0
	 * and afterwards can only be set if you set the Region to DataBlock!
	 * 
	 * @param value
	 */
	public void setRegion(eRegion value) {
		region = value;
		// Any region other than DataBlock clears the DB number, so set the region before the DB.
		if (region != eRegion.DataBlock) {
			db = 0;
		}
	}

	/**
	 * @return DB Number of a DB Block
	 */
	final int getDB() {
		return db;
	}

	/**
	 * Sets the DB Value
	 * 
	 * @param value
	 */
	public void setDB(int value) {

		// DB numbers must be in the range 0 to 9999; values outside it throw before anything else
		// is checked.
		if (value < 0 || value > 9999) {
			throw new IllegalArgumentException("Value not between 0 and 9999");
		}

		// Outside DataBlock the value is ignored and the DB stays 0, so calling this before
		// setRegion(DataBlock) loses it.
		if (region != eRegion.DataBlock) {
			db = 0;
		} else {
			db = value;
		}
	}

	/** the Start-Address (or offset-address) for reading 
	 */
	final int getStartByte() {
		return startByte;
	}
	
	
	/**
	 * Sets the Start Byte in the PLC Region where to read from
	 * 
	 * @param value
	 */
	public void setStartByte(int value) {
		startByte = value;
	}

	/**
	 * Returns the length in Bytes of data to be read.
	 * 
	 * @return Length in Bytes
	 */
	final int getLen() {
		return len;
	}

	/**
	 * Sets the length in bytes of data to be read
	 * 
	 * @param value
	 */
	public void setLen(int value) {
		len = value;
	}

	/**
	 * Returns the Bit position for reading.
	 * @return Only Bit position inside byte. Range: 0 - 7
	 */
	final Byte getBit() {
		return bit;
	}

	/**
	 * Sets the Bit position where to read data from (message-byte)
	 * 
	 * @param value
	 * @throws IllegalArgumentException
	 */
	public void setBit(byte value) throws IllegalArgumentException {
	
		// Only 0 to 7 is accepted as the bit position within a byte; the field keeps its old value
		// on failure.
		if (value >= 0 && value <= 7) {
			bit = value;
		} else {
			throw new IllegalArgumentException(
					"Bit out of range! Value not between 0 and 7!");
		}
	}

	/**
	 * Returns the object this ReadRequest attaches to Result
	 * 
	 * @return
	 */
	final Object getTag() {
		return tag;
	}

	/**
	 * Sets the object to attach at this Request to Result
	 * 
	 * @param value
	 */
	public void setTag(Object value) {
		tag = value;
	}

	/**
	 * returns true if this request reads a single bit value.
	 * @return
	 */
	final boolean isBit() {
		return isBit;
	}

	/**
	 * sets the request to a boolean read
	 * @param value
	 */
	public void setIsBit(boolean value) {
		isBit = value;
	}

}
