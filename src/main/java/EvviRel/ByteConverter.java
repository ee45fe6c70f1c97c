package EvviRel;

import java.util.Calendar;
import java.util.Date;

/**
 *	Converts datatype's into a byte-array and vice versa
 *	and parses the responses of the PLC.
 * */
class ByteConverter {

	/**
	 * Fixed for the life of the converter; it selects the header sizes and status offsets used by
	 * parseResponse.
	 */
	private final eTypeOfCommunication communicationType;
			
	/**
	 * Holds the value set by the most recent parseResponse call and is read without being reset.
	 */
	int headerLength;
	private int dataOffset, dataLength;
	
	ByteConverter(eTypeOfCommunication communicationType) {
		this.headerLength = 0;
		this.dataOffset = 0;
		this.dataLength = 0;

		this.communicationType = communicationType;
	}
	
	/**
	 * Result codes: 0 success, -1 success and last block (GetBlockInfo, GetDownloadData), -123 no
	 * status word read, -128 error or buffer too short, -129 unsupported or empty data, otherwise
	 * a status or item byte from the PLC.
	 */
	final ResponseData parseResponse(byte[] buffer, boolean checkServiceCode, ServiceCode serviceCode) {

		ResponseData response = new ResponseData();
		int header = 0;
		int headerAdd = 0;
			
		// MPI frames sit one byte earlier (headerAdd -1). For any other type, header and headerAdd
		// stay 0.
		switch (this.communicationType) {
			case TCP:
				headerAdd = 0;
				header = 7;
				break;
			case MPI:
				headerAdd = -1;
				header = 6;
				break;
			case PPI:
				headerAdd = 0;
				header = 3;
				break;
		}
		
		// Example: ReadWrite over MPI gives 19 - 1 = 18. A service code not listed here keeps
		// headerLength from the previous call.
		switch (serviceCode) {

			case ReadWrite:
			case StartPLC:
			case StopPLC:
			case GetUploadData:
			case GetUploadID:
				this.headerLength = 19 + headerAdd;
				break;

			case GetSZL:
			case PLCTIME:
			case SendPassword:
			case GetBlockLength:
			case GetBlockInfo:
				this.headerLength = 17 + headerAdd;
				break;

			case GetDownloadID:
			case GetDownloadData:
			case DeleteBlock:
				this.headerLength = 17 + headerAdd;
				break;
			case S7_200_BasicInfo:				
				this.headerLength = 17 + headerAdd;
				break;
		}
		
		// Data length sits at 15 + headerAdd, and one byte earlier again for PPI, so TCP reads at
		// 15 and both MPI and PPI read at 14. The parameter length at 13 + headerAdd is added to
		// headerLength, so TCP ReadWrite with a parameter length of 2 gives dataOffset 21.
		this.dataLength = ByteUtils.readUInt16(buffer, 15 + headerAdd + (this.communicationType == eTypeOfCommunication.PPI ? -1 : 0));
		this.dataOffset = this.headerLength + ByteUtils.readUInt16(buffer, 13 + headerAdd);
		// -123 means no status word was read. The acceptance check below treats it like 0.
		response.result = -123; //Data is not available
		boolean isLastData = false;
			
		if (this.communicationType == eTypeOfCommunication.TCP || this.communicationType == eTypeOfCommunication.MPI) {									
			// The status word is read at header + 10, which is 17 for TCP and 16 for MPI.
			response.result = ByteUtils.readUInt16(buffer, header + 3 + 7);
		}
		else if (this.communicationType == eTypeOfCommunication.PPI && serviceCode == ServiceCode.DeleteBlock) {
			// PPI reads a status only for DeleteBlock, at headerLength. Otherwise it keeps -123.
			response.result = ByteUtils.readUInt16(buffer, this.headerLength);
		}
		
		// Continues on 0 or -123, on status 1 for the four listed services, and always for the
		// listed download, upload, password and delete services. Any other status is returned
		// unchanged.
		if (response.result == 0 || response.result == -123 || ((serviceCode == ServiceCode.PLCTIME || serviceCode == ServiceCode.GetSZL || serviceCode == ServiceCode.GetBlockInfo || serviceCode == ServiceCode.GetBlockLength) && response.result == 1) || serviceCode == ServiceCode.GetDownloadID || serviceCode == ServiceCode.GetUploadData || serviceCode == ServiceCode.GetUploadID || serviceCode == ServiceCode.SendPassword || serviceCode == ServiceCode.DeleteBlock)
		{
			if (checkServiceCode)
			{			
				// The reply must echo the requested function code at headerLength. The listed
				// services also accept 0x00 there.
				if (buffer[this.headerLength] == (byte)(serviceCode.getCode()) || ((serviceCode == ServiceCode.PLCTIME || serviceCode == ServiceCode.GetSZL || serviceCode == ServiceCode.GetBlockInfo || serviceCode == ServiceCode.GetBlockLength || serviceCode == ServiceCode.GetDownloadData || serviceCode == ServiceCode.SendPassword || serviceCode == ServiceCode.DeleteBlock || serviceCode == ServiceCode.S7_200_BasicInfo) && buffer[this.headerLength] == (byte)0x00))
				{
					switch (serviceCode)
					{
						case PLCTIME: case GetSZL: case GetBlockInfo: case GetBlockLength: case ReadWrite: case SendPassword: case DeleteBlock:

							// A zero byte at headerLength + 9 marks the last block. The length is
							// checked first so a short reply yields false.
							isLastData = buffer.length > this.headerLength + 9 && buffer[this.headerLength + 9] == 0x00;

							// dataOffset must point inside the buffer before the item return byte
							// is read.
							if (!inRange(buffer, this.dataOffset, 1))
							{
								response.result = -128;
							}
							else if (buffer[this.dataOffset] == (byte)0xff && this.dataLength > 4)
							{
								response.result = 0;

								// Data follows a 4-byte item header: return byte, transport size,
								// then a 2-byte length.
								int dataBegin = this.dataOffset + 4;
								int length = inRange(buffer, this.dataOffset, 4) ? ByteUtils.readUInt16(buffer, this.dataOffset + 2) : -1;

								if (length < 0)
								{
									response.result = -128;
								}
								else if (buffer[this.dataOffset + 1] == (byte)0x04)
								{
									// Transport size 0x04 gives the length in bits, so 16 becomes
									// 2 bytes. 0x09 and 0x03 lengths are copied as is.
									length = length >> 3;
									copyData(buffer, dataBegin, length, response);
								}
								else if (buffer[this.dataOffset + 1] == (byte)0x09)
								{
									copyData(buffer, dataBegin, length, response);
								}
								else if (buffer[this.dataOffset + 1] == (byte)0x03) {
									copyData(buffer, dataBegin, length, response);	
								}
								else // Data type not supported
								{
									// Any other transport size yields -129.
									response.result = -129;
								}
							}
							else if ((serviceCode == ServiceCode.PLCTIME || serviceCode == ServiceCode.SendPassword) && buffer[this.dataOffset] == (byte)0x0A)
							{										
								// For PLCTIME and SendPassword, 0x0A counts as success.
								// SendPassword copies the 2 bytes just before dataOffset.
								response.result = 0;
								if (serviceCode == ServiceCode.SendPassword) {
									copyData(buffer, this.dataOffset - 2, 2, response);
								}
							}
							else if (serviceCode == ServiceCode.GetBlockInfo && buffer[this.dataOffset] == (byte)0x0A) {																			
								response.result = -11049;
							}
							else //Error
							{
								// The return byte is sign-extended, so bytes 0x80 and up come out
								// negative; for example 0x85 gives -123.
								response.result = buffer[this.dataOffset];
							}
							break;
						// Start and stop succeed once the function code matches, without looking
						// at any item data.
						case StartPLC:
							response.result = 0;
							break;
						case StopPLC:
							response.result = 0;
							break;
						case GetDownloadData:
							{
							// Payload starts 2 bytes past the item header, at dataOffset + 6. A
							// zero length or a short buffer yields -129.
							int start = this.dataOffset + 4;
							int length = 0;
							if (inRange(buffer, this.dataOffset, 4) && (length = ByteUtils.readUInt16(buffer, this.dataOffset + 2)) > 0)
							{
								// Last download block when the byte at headerLength + 3 is zero.
								isLastData = inRange(buffer, this.headerLength + 3, 1) && buffer[this.headerLength + 3] == 0x00;
								response.result = 0;
								copyData(buffer, start + 2, length, response);
							}
							else
							{
								response.result = -129;
							}
							}
							break;
							
					case S7_200_BasicInfo:
							response.result = 0;
							// A fixed 20 bytes from offset 25, independent of headerLength.
							copyData(buffer, 25, 20, response);							
							break;
					}
				}
				else if (serviceCode == ServiceCode.GetDownloadID)
				{
					// Reached only when the function code did not match. One byte at headerLength
					// + 9 is taken.
					if (response.result == 0 || response.result == -123)
					{
						response.result = 0;
						copyData(buffer, this.headerLength + 9, 1, response);
					}
				}
				else if (serviceCode == ServiceCode.GetUploadData)
				{
					// 0x1B00 and 0x1C00 are accepted like 0. Two bytes are taken at header + 4,
					// which is 11 for TCP.
					if (response.result == 0 || response.result == 0x1B00 || response.result == 0x1C00 || response.result == -123)
					{
						response.result = 0;
						copyData(buffer, header + 4, 2, response);
					}
				}
				else if (serviceCode == ServiceCode.GetUploadID)
				{
					if (response.result == 0 || response.result == 0x1B00 || response.result == 0x1C00 || response.result == -123)
					{
						response.result = 0;
						// Offset header + 4 + dataOffset, for example 11 + 21 = 32 for TCP.
						copyData(buffer, header + 4 + this.dataOffset, 2, response);
					}
				}
				else //Errorcode returned
				{
					// Other statuses are mapped through OperationResult. BAD quality becomes -128,
					// otherwise the PLC status is kept.
					OperationResult opres = new OperationResult();
					opres.applyResultCode(String.valueOf(response.result));
					if (opres.Quality() == OperationResult.eQuality.BAD) response.result = -128;
				}
			}
			else // only error on error
			{
				// Without the service check, only function byte 0x05 is handled. An item byte of
				// 0xff then means success.
				if (buffer[this.headerLength] == (byte)0x05)
				{
					if (!inRange(buffer, this.dataOffset, 1))
						response.result = -128;
					else if (buffer[this.dataOffset] == (byte)0xff)
						response.result = 0;
					else
						response.result = buffer[this.dataOffset];
						
				}
				else
					response.result = -128;				
			}				
		}		

		// -1 replaces 0 only on success, so callers can stop requesting further blocks.
		if (response.result == 0 && (serviceCode == ServiceCode.GetBlockInfo || serviceCode == ServiceCode.GetDownloadData))
		{
			if (isLastData)
				response.result = -1;
		}
		
		return response;
	}
		
	/**
	 * Written as offset <= length - len so the sum cannot overflow. With a 10-byte buffer, offset
	 * 6 and length 4 pass but offset 7 fails. A length of 0 at offset == buffer.length passes.
	 */
	private static boolean inRange(byte[] buffer, int offset, int length) {
		return offset >= 0 && length >= 0 && offset <= buffer.length - length;
	}
	
	/**
	 * On failure, data keeps its previous value and result becomes -128.
	 */
	private static void copyData(byte[] buffer, int offset, int length, ResponseData response) {
		if (inRange(buffer, offset, length)) {
			response.data = new byte[length];
			System.arraycopy(buffer, offset, response.data, 0, length);
		} else {
			response.result = -128;
		}
	}
		
	/**
	 * Maps a signed byte to 0..255; 0xF0 gives 240.
	 */
	static int readUnsignedByte(byte[] buffer, int offset) {
		int i = buffer[offset];
		if (i < 0) {
			i += 256;
		}
		return i;
	}
	
	/**
	* Returns a short value which is stored in the first two bytes of the byte array.
	* @param buffer A valid byte array.
	* @param offset Unused, the value is always read from the start of the array.
	*/
	static int readShort(byte[] buffer, int offset) {
		
		byte byte1 = buffer[0];
		int byte2 = buffer[1];
		
		if (byte2 < 0) {
			byte2 += 256;
		}
		
		// Only the high byte is signed: 0xFF 0xFE gives -2.
		return byte1 * 256 + byte2;
	}
	
	/**
	 * Big-endian from the first two bytes, offset unused; 0xFF 0xFE gives 65534.
	 */
	static int readUnsignedShort(byte[] buffer, int offset) {
		int byte1 = buffer[0];
		int byte2 = buffer[1];
		
		if (byte1 < 0) {
			byte1 += 256;
		}
		
		if (byte2 < 0) {
			byte2 += 256;
		}
		
		return byte1 * 256 + byte2;		
	}
	
	
	/**
	* Returns an integer value which is stored in the first four bytes of the byte array.
	* @param buffer A valid byte array.
	* @param offset Unused, the value is always read from the start of the array.
	*/
	static long readInt(byte[] buffer, int offset) {

		byte byte1 = buffer[0];
		int byte2 = buffer[1];
		int byte3 = buffer[2];
		int byte4 = buffer[3];
		
		if (byte2 < 0) {
			byte2 += 256;
		}
		
		if (byte3 < 0) {
			byte3 += 256;
		}
		
		if (byte4 < 0) {
			byte4 += 256;
		}
		
		// Arithmetic is done in int, so the result covers the signed 32-bit range; FF FF FF FE
		// gives -2.
		return byte1 * 256 * 256 * 256 + byte2 * 256 * 256 + byte3 * 256  + byte4;
	}
	
	/**
	* Returns a unsigned 32 bit integer value which is stored in the first four bytes of the byte array.
	* @param buffer A valid byte array.
	* @param offset Unused, the value is always read from the start of the array.
	*/
	static long readUnsignedInt(byte[] buffer, int offset) {

		int byte1 = buffer[0];
		int byte2 = buffer[1];
		int byte3 = buffer[2];
		int byte4 = buffer[3];
		
		if (byte1 < 0) {
			byte1 += 256;
		}
		
		if (byte2 < 0) {
			byte2 += 256;
		}
		
		if (byte3 < 0) {
			byte3 += 256;
		}
		
		if (byte4 < 0) {
			byte4 += 256;
		}
		
		// 65536L forces long arithmetic, so a high byte of 0x80 or more cannot overflow; FF FF FF
		// FE gives 4294967294.
		return byte3 * 256 + byte4 + 65536L * (byte1 * 256 + byte2);
	}
	
	static float readFloat(byte[] buffer, int offset) {
			
		// Big-endian IEEE 754 bits from the first four bytes; offset is ignored. Inverse of
		// floatToBytes.
		return Float.intBitsToFloat(ByteConverter.readUnsignedByte(buffer, 0) << 24 | ByteConverter.readUnsignedByte(buffer, 1) << 16 | ByteConverter.readUnsignedByte(buffer, 2) << 8 | ByteConverter.readUnsignedByte(buffer, 3));
	}
		
	/**
	 * Returns a byte array which was get from the specified character.
	 *@param val The character from which the byte array is get.
	 * @return The byte array.
	 */
	static byte[] charToBytes(char val) {
		// Low byte first, unlike intToBytes; 0x1234 gives {0x34, 0x12}.
		byte[] retval = new byte[2];
		retval[0] = (byte)val;
		retval[1] = (byte)(val >> 8);
		return retval;
	}
	
	/**
	 * Returns a byte array which was get from the specified short.
	 *@param val The short from which the byte array is get.
	 * @return The byte array.
	 */
	static byte[] shortToBytes(short val) {
		// Low byte first; 0x1234 gives {0x34, 0x12}. intToTwoBytes uses the opposite order.
		byte[] retval = new byte[2];
		retval[0] = (byte)val;
		retval[1] = (byte)(val >> 8);
		return retval;
	}
	
	/**
	 * Returns a byte array that was get from the specified integer.
	 * @param val The integer from which the byte array is get.
	 * @return The byte array.
	 */
	static byte[] int32ToBytes(int val) {
		byte[] retval = new byte[4];
		retval[0] = (byte)(val >> 24);
		// Shifting left and then right by 24 isolates one byte; the byte cast drops the sign bits.
		// 0x12345678 gives 12 34 56 78.
		retval[1] = (byte)(val << 8 >> 24);
		retval[2] = (byte)(val << 16 >> 24);
		retval[3] = (byte)val;
		return retval;
	}
	
	/**
	 * Returns a byte which was get from the specified string in hex format.
	 * @param val Valid hex string
	 * @return The byte.
	 */
	static byte hexToByte(String val) {
		// Values above 255 return (byte)-1. Non-hex text throws NumberFormatException. "7f" gives
		// 127 and "ff" gives -1.
		int value = Integer.parseInt(val, 16);
		if(value > 255) {
			return (byte)-1;
		}
		return (byte)(value % 256);
	}
	
	/**
	 * Returns a byte array which was get from the specified float.
	 *@param val The float from which the byte array is get.
	 * @return The byte array.
	 */
	static byte[] floatToBytes(float val) {
		int bits = Float.floatToIntBits(val);
		return ByteConverter.intToBytes(bits);
	}
	
	/**
	 * Returns a byte array that was get from the specified long integer.
	 * @param val The long integer from which the byte array is get.
	 * @return The byte array.
	 */
	static byte[] longToBytes(long val) {
		// Big-endian over all 8 bytes.
		byte[] result = new byte[8];
		result[7] = (byte) (val & 0xFF);
		result[6] = (byte) ((val >> 8) & 0xFF);
		result[5] = (byte) ((val >> 16) & 0xFF);
		result[4] = (byte) ((val >> 24) & 0xFF);
		result[3] = (byte) ((val >> 32) & 0xFF);
		result[2] = (byte) ((val >> 40) & 0xFF);
		result[1] = (byte) ((val >> 48) & 0xFF);
		result[0] = (byte) ((val >> 56) & 0xFF);
	
		return result;
	}
	/**
	 * Returns a 4 byte array that was get from the specified long integer.
	 * @param val The long integer from which the byte array is get.
	 * @return The byte array.
	 */
	static byte[] longToBytes4(long val) {
		// Keeps only the low 32 bits; 0x100000001 gives 00 00 00 01.
		byte[] result = new byte[4];
		result[3] = (byte) (val & 0xFF);
		result[2] = (byte) ((val >> 8) & 0xFF);
		result[1] = (byte) ((val >> 16) & 0xFF);
		result[0] = (byte) ((val >> 24) & 0xFF);
	
		return result;
	}
	
	/**
	 * Returns a byte array that was get from the specified integer.
	 * @param val The integer from which the byte array is get.
	 * @return The byte array.
	 */
	static byte[] intToBytes(int val) {
		byte[] retval = new byte[4];
		retval[3] = (byte)val;
		retval[2] = (byte)(val >> 8);
		retval[1] = (byte)(val >> 16);
		retval[0] = (byte)(val >> 24);
		
		return retval;

	}
	
	/**
	 * Big-endian low 16 bits; 0x1234 gives {0x12, 0x34}.
	 */
	public static byte[] intToTwoBytes(int val) {

		byte[] retval = new byte[2];
		retval[1] = (byte)val;
		retval[0] = (byte)(val >> 8);
		
		return retval;

	}
	
	/**
	 * An empty string returns true. Character.isDigit also accepts non-ASCII digits.
	 */
	static boolean isDigits(String str) {  
		for (int x=0;x<str.length();x++) {			
			if (!Character.isDigit(str.charAt(x))) return false;			
		}
		return true;
	}
	
	/**
	 * Status 0 means valid, 21 means expired, and -1 means anything else. Any exception, including
	 * a null argument or a serial shorter than 2 characters, yields -1.
	 */
	static LicenceInfo checkLicence(String serial, String licence, String version) 
	{		
		LicenceInfo linfo = new LicenceInfo();
		linfo.status = -1;
		
		try {
			if (licence.length() > 0) 
			{				
				String[] sl = licence.split("-");
				// The licence must have exactly four dash-separated parts.
				if (sl.length == 4) 
				{
					//*** calc first part
					long sum = 0;
					for (int x = 0; x < serial.length(); x++)
						sum += serial.substring(x, x + 1).toCharArray()[0]<<1;	
					
					while ((sum = sum / 2) > 1000);		
					sum = sum - 45;

					int verlen = String.valueOf(version).length();
					String vs = "";
					for (int j = 0; j < String.valueOf(version).length(); j++) 
					{
						if (!String.valueOf(version).substring(j, j + 1).equals(".")) 
						{
							int tmpi = 0;
							tmpi = Integer.valueOf(version.substring(j, j + 1)) * 7;
							if (tmpi < 10) tmpi = tmpi + 45; 					
							vs = vs + String.valueOf(tmpi);
						}
					}							
					String mn = vs + String.valueOf(verlen);

					if (sl[1].length() > 3)
						mn = mn + sl[1].substring(sl[1].length() - 2, sl[1].length() - 2 + 2);					

					// Part 3 must be 6 digits and part 4 must be 7 digits.
					if (isDigits(sl[2]) && isDigits(sl[3]) && sl[3].length() == 7 && sl[2].length() == 6) {							
						int ltyp = Integer.valueOf(sl[2].substring(0, 3));	
						if (ltyp > 700) ltyp = ltyp - 700;

						if (ltyp - 5 == serial.substring(1, 2).toCharArray()[0]) { linfo.licenceType = LicenceType.pro; }
						else if (ltyp - 4 == serial.substring(1, 2).toCharArray()[0]) { linfo.licenceType = LicenceType.small; }	
						else if (ltyp - 3 == serial.substring(1, 2).toCharArray()[0]) { linfo.licenceType = LicenceType.expert; }	
						else if (ltyp - 9 == serial.substring(1, 2).toCharArray()[0]) { linfo.licenceType = LicenceType.free; }
						else if (ltyp - 8 == serial.substring(1, 2).toCharArray()[0]) linfo.licenceType = LicenceType.demo;

						// Only types outside pro, small, expert and undefiend carry an expiry
						// date. A past date returns status 21 at once.
						if (!(linfo.licenceType.equals(LicenceType.pro) || linfo.licenceType.equals(LicenceType.small) || linfo.licenceType.equals(LicenceType.expert) || linfo.licenceType.equals(LicenceType.undefiend)))
						{
							int versn = Integer.valueOf(sl[2].substring(3, 6));							
							
							int dd = (Integer.valueOf(sl[3].substring(5, 7)))-44;
                            int mm = (Integer.valueOf(sl[3].substring(0, 2)))-17;
                            int yy = (Integer.valueOf(sl[3].substring(2, 5)))+1344;

                            Calendar calendar = Calendar.getInstance();
                            calendar.set(yy,mm-1,dd,0,0,0);                            
                            linfo.expiryDate = calendar.getTime();                            
							
							Date d = new Date();
							if (calendar.getTime().getTime() < d.getTime()) {
								linfo.status = 21;
								linfo.expiryDate = calendar.getTime();
								linfo.valid = false;	
								return linfo;
							}
						}

						// Digit checksum over all parts, skipping the first two characters of part
						// 1.
						int chk = 0;
						for (int i = 0; i < sl.length; i++) {
							if (i == 0)  {
								for (int j = 2; j < sl[i].length(); j++)
									chk = chk + Integer.valueOf(sl[i].substring(j, j+1));								

							}	else {
								for (int j = 0; j < sl[i].length(); j++)
									chk = chk + Integer.valueOf(sl[i].substring(j, j+1));
							}
						}

						if (chk > 100) chk = chk - 50;
						String sChk = "";
						// Padded to two digits to compare with the first two characters of part 1.
						if (String.valueOf(chk).length() == 1) sChk = "0" + String.valueOf(chk); else sChk = String.valueOf(chk);							

						if (isDigits(sl[0]) && isDigits(sl[1]) && isDigits(sl[2]) && isDigits(sl[3]) && sl[0].length() == 5 && sl[2].length() == 6) {
							if (sl[0].substring(2, 5).equals(String.valueOf(sum)) && sl[1].equals(mn) && sChk.equals(sl[0].substring(0, 2))) 
							{
								linfo.status = 0;
								linfo.valid = true;
								// A free licence stays invalid even when every check matches.
								if (linfo.licenceType.equals(LicenceType.free))
								{
									linfo.status = -1;
									linfo.valid = false;										
								}															
							} else {
								linfo.status = -1;
								linfo.valid = false;
							}
						} else {
							linfo.status = -1;
							linfo.valid = false;	
						}
					} else {
						linfo.status = -1;
						linfo.valid = false;
					}
				} else {
					linfo.status = -1;
					linfo.valid = false;
				}
			} else {
				linfo.status = -1;
				linfo.valid = false;
			}

		} catch (Exception e) {
			linfo.status = -1;
			linfo.valid = false;
		}

		return linfo;
	}
	
}
