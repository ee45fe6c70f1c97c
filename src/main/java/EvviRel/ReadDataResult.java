package EvviRel;

import java.nio.charset.Charset;

/**
 * Result of reading a single or an array of data items from the PLC.
 */
public class ReadDataResult extends OperationResult{
	//Properties from Request
	private eRegion region;
	private int db;
	private int startAddress;
	private byte bit;
	private byte byteBuffer[]; // Databuffer
	private boolean bitBuffer[]; // Databuffer
	private Object tag; //Return user tag

	private eDataType dataType = eDataType.BYTE;
	private int quantity;
	private int len;
	private int offset;


	/**
	 * Package-private. Fields keep their defaults (dataType BYTE, quantity 0), so with GOOD
	 * quality getValues returns an empty array.
	 */
	ReadDataResult(){
	}

	/**
	 * Create from a request
	 * @param request Input from instantiated ReadDataRequest
	 */
	ReadDataResult(ReadDataRequest request){
		// Copies only the request's addressing and type. The buffer is filled later through
		// setBuffer, so getBuffer returns null until then.
		region = request.getRegion();
		db = request.getDB();
		startAddress = request.getStartAddress();
		bit = request.getBit();
		tag = request.getTag();
		itemKey=request.getItemkey();

		dataType = request.getDataType();
		quantity = request.getQuantity();
		len = request.getLen();
		offset = request.getOffset();

	}

	/**
	 * Access request property
	 * @return Returns the Region which is set in request
	 */
	public eRegion getRegion() {
		return region;
	}

	/**
	 * Access request property
	 * @return Returns the Data Block to read from if region==DB
	 */
	public int getDB() {
		return db;
	}

	/**
	 * Access request property
	 * @return Returns the start address to read
	 */
	public int getStartAddress() {
		return startAddress;
	}

	/**
	 * Access request property
	 * @return Returns the Bit interested in when datatype = Bit
	 */
	public byte getBit() {
		return bit;
	}

	/**
	 * Access the Result buffer
	 * @return byte[] or boolean[] Buffer
	 */
	public Object getBuffer() {
		// Which field is returned depends on dataType. BIT gives a boolean[], every other type
		// gives a byte[].
		if (dataType.equals(eDataType.BIT)) {
			return bitBuffer;
		}else{
			return byteBuffer;
		}
	}

	/**
	 * Set the result buffer
	 * @param buffer input Depending on datatype byte[] or boolean[] buffer to store read data
	 */
	final void setBuffer(Object buffer) {
		// The array type must match dataType. For example, a byte[] passed while dataType is BIT
		// throws ClassCastException.
		if (dataType.equals(eDataType.BIT)) {
			bitBuffer = (boolean[]) buffer;
		}else{
			byteBuffer = (byte[]) buffer;
		}
	}

	/**
	 * Access request property
	 * @return The Tag value
	 */
	public Object getTag() {
		return tag;
	}

	/**
	 * Access request property
	 * @return Returns the eDataType requested
	 */
	public eDataType getDataType() {
		return dataType;
	}

	/**
	 * Access request property
	 * @return Datatype quantity
	 */
	public int getQuantity() {
		return quantity;
	}

	final int getLen() {
		return len;
	}

	/**
	 * Buffer length in bytes or in boolean
	 * @return Get the buffer Len
	 */
	public int getBufferLen() {
		// Returns 0 while no buffer has been set. For BIT it counts booleans, otherwise bytes.
		if (dataType.equals(eDataType.BIT)) {
			if (bitBuffer==null) {
				return 0;
			}else{
				return bitBuffer.length;
			}

		}else{
			if (byteBuffer==null) {
				return 0;
			}else{
				return byteBuffer.length;
			}
		}
	}

	final int getOffset() {
		return offset;
	}

	/**
	 * Get the requested data values using JVM default charset for string conversion
	 * The DataType is applied for conversion!
	 * @return The array of values from request converted to defined dataType
	 * @exception IllegalArgumentException on conversion errors
	 */
	public Object[] getValues() throws IllegalArgumentException {

		// Uses the JVM default charset, with zero trimming always on.
		return convertValues(Charset.defaultCharset(),true);
	}

	/**
	 * Get the requested data values
	 * The DataType is applied for conversion!
	 * @param charset for String conversion
	 * @param zeroTrim cut STRING values at their first zero character
	 * @return The array of values from request converted to defined dataType
	 * @exception IllegalArgumentException on conversion errors
	 */
	public Object[] getValues(Charset charset, boolean zeroTrim)
			throws IllegalArgumentException {

		return convertValues(charset,zeroTrim);
	}

	/**
	 * Convert the buffer to values of the requested data type
	 * @param charset charset to be used for string conversion
	 * @param zeroTrim cut STRING values at their first zero character
	 * @return the converted values, or an empty array if the quality is not GOOD
	 */
	private Object[] convertValues(Charset charset, Boolean zeroTrim) {

		// ByteCount advances by the size of each decoded element. For example, DINT with quantity
		// 3 reads offsets 0, 4 and 8, so the buffer needs at least 12 bytes or decoding runs past
		// its end.
		Object[] value = null;
		int ByteCount = 0;
		int IntCount = 0;

		// Values are only converted when the quality is GOOD
		if (this.Quality().equals(eQuality.GOOD)) {
			// Holds one slot per requested element. A null is returned by neither branch.
			value = new Object[quantity]; //initialize variabel, if there is any kind of result, it is returned and not an empty array

			for (int index = 0; index < quantity; index++) {
				// Switch for each request/reply set
				switch (getDataTypeMap()[dataType.ordinal()]) {
					case 1:	//BIT
						// For BIT, bitBuffer holds one boolean per element, so ByteCount counts
						// elements here, not bytes.
						value[index] = bitBuffer[ByteCount];
						IntCount=1;
						break;
					case 2:	//BYTE
						value[index] = ByteUtils.readByte(byteBuffer, ByteCount);
						IntCount=1;
						break;
					case 3:	//INT
						value[index] = ByteUtils.readInt16Checked(byteBuffer, ByteCount);
						IntCount=2;
						break;
					case 4:	//DINT
						value[index] = ByteUtils.readDInt(byteBuffer, ByteCount);
						IntCount=4;
						break;
					case 5:	//WORD
						value[index] = ByteUtils.readIntChecked(byteBuffer, ByteCount);
						IntCount=2;
						break;
					case 6:	//DWORD
						value[index] = ByteUtils.readUInt32Checked(byteBuffer, ByteCount);
						IntCount=4;
						break;
					case 7:	//REAL
						value[index] =ByteUtils.readFloatChecked(byteBuffer, ByteCount);
						IntCount=4;
						break;
					case 8:	//RAWDATA
						value[index] = byteBuffer[ByteCount];
						IntCount=1;
						break;
					case 9:	//UNICODECHAR
						value[index] = ByteUtils.readCharChecked(byteBuffer, ByteCount);
						IntCount=2;
						break;
					// BCD decodes exactly like BCD16: two bytes each.
					case 10: //BCD
						value[index] = ByteUtils.readBcdShort(byteBuffer, ByteCount);
						IntCount=2;
						break;
					case 11: //BCD8
						value[index] = ByteUtils.readBcdByte(byteBuffer, ByteCount);
						IntCount=1;
						break;
					case 12: //BCD16
						value[index] = ByteUtils.readBcdShort(byteBuffer, ByteCount);
						IntCount=2;
						break;
					case 13: //BCD32
						value[index] = ByteUtils.readBcdInt(byteBuffer, ByteCount);
						IntCount=4;
						break;
					case 14: //BCD64
						value[index] = ByteUtils.readBcdLong(byteBuffer, ByteCount);
						IntCount=8;
						break;
					case 15: //DATETIME
					case 21: //DATE_AND_TIME
						value[index] = ByteUtils.readDateAndTime(byteBuffer, ByteCount);
						IntCount=8;
						break;
					case 16: //S5TIME
						value[index] = ByteUtils.readS5Time(byteBuffer, ByteCount);
						IntCount=2;
						break;
					case 17: //STRING
						// A string is returned as a single element array
						value = new String[1];
						value[index]= ByteUtils.readCharsetString(byteBuffer, ByteCount, quantity, charset.name(), false);
						// zeroTrim cuts the string at its first zero character
						if (zeroTrim) value[index] = ((String) value[index]).split("\0", -1)[0];
						IntCount=quantity;
						index = quantity;
						break;
					case 18: //S7STRING
						// A string is returned as a single element array
						value = new String[1];
						// Quantity is not passed here. Only the offset, charset and trim flag
						// reach getS7String.
						value[index] = ByteUtils.readS7String(byteBuffer,ByteCount,charset.name(), zeroTrim);
						IntCount=quantity;
						index = quantity;
						break;
					case 19: //TIME
						value[index] = ByteUtils.readDInt(byteBuffer, ByteCount);
						IntCount=4;
						break;
					case 20: //TIME_OF_DAY
						value[index] = ByteUtils.readUInt32Checked(byteBuffer, ByteCount);
						IntCount=4;
						break;
					case 22: //DATE
						value[index] = ByteUtils.readIntChecked(byteBuffer, ByteCount);
						IntCount=2;
						break;
				}//switch

				// IntCount is not reset between iterations, so it is only meaningful after a case
				// has matched.
				ByteCount+=IntCount; //count all used array values
			}

		} else {

			// Create an empty result
			value = new Object[0];

		}//if

		return value;
	}//convertValues

	/**
	 * Creates a String describing the quality and the request
	 */
	@Override
	public String toString() {

		StringBuilder result = new StringBuilder();
		if (itemKey==null || itemKey.isEmpty()) {
			result.append(getClass().getName());
			result.append(" => ");
		}else{
			result.append(itemKey);
			result.append(" => ");
		}
		result.append("Quality ");
		result.append(String.valueOf(this.Quality()));
		result.append(" reading ");
		result.append(String.valueOf(this.getQuantity()));
		result.append(" ");
		result.append(String.valueOf(this.getDataType()));
		result.append(" from ");
		result.append(String.valueOf(this.getRegion()));
		result.append(" at Address ");
		result.append(String.valueOf(this.getStartAddress()));
		// For bits the address is shown as byte.bit, for example "at Address 10.3".
		if (getDataType().equals(eDataType.BIT)) {
			result.append(".");
			result.append(String.valueOf(this.getBit()));
		}
		return result.toString();
	}


	//Switch requires a enumeration with index values to access array, not enumerate datatype
	private static int[] dataTypeMap = null;
	/**
	 * Builds the lazily cached map once. It is not synchronized, but concurrent first calls build
	 * identical maps. A constant that is absent at runtime raises NoSuchFieldError, which is
	 * caught, and its entry stays 0.
	 */
	private static int[] getDataTypeMap(){

		if (dataTypeMap!=null) {
			return dataTypeMap;
		}
		int Length = eDataType.values().length;
		int[] map = new int[Length];

		try {
			map[eDataType.BCD.ordinal()] = 10;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.BCD16.ordinal()] = 12;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.BCD32.ordinal()] = 13;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.BCD64.ordinal()] = 14;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.BCD8.ordinal()] = 11;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.BIT.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.BYTE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.DATE.ordinal()] = 22;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.DATETIME.ordinal()] = 15;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.DATE_AND_TIME.ordinal()] = 21;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.DINT.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.DWORD.ordinal()] = 6;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.INT.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.RAWDATA.ordinal()] = 8;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.REAL.ordinal()] = 7;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.S5TIME.ordinal()] = 16;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.S7STRING.ordinal()] = 18;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.STRING.ordinal()] = 17;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.TIME.ordinal()] = 19;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.TIME_OF_DAY.ordinal()] = 20;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.UNICODECHAR.ordinal()] = 9;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[eDataType.WORD.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}

		dataTypeMap = map;
		return dataTypeMap;
	}
}
