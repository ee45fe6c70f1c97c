package EvviRel;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.stream.Collectors;

import EvviRel.OperationResult.eQuality;

/**
 * A PLC reached over TCP: S7comm frames on ISO-on-TCP (TPKT and COTP), by default on port 102.
 * Every reply goes through ByteConverter.parseResponse, and its result code through
 * OperationResult.applyResultCode. connect() checks the licence before it opens the connection.
 */
public class TCPDevice {

	/** Timeout of the connect and of each reply, in milliseconds. */
	static final int TIMEOUT_MILLIS = 5000;
	/** The PDU size asked for at setup; the PLC answers with the size it takes. */
	private static final int REQUESTED_PDU_SIZE = 960;
	/** Bytes of a read reply around its data: S7 header, parameter and item header. */
	private static final int READ_OVERHEAD = 18;
	/** Bytes of a write request around its data: S7 header, parameter with the item, data header. */
	private static final int WRITE_OVERHEAD = 28;

	private final String ipAddress;
	private final int rack;
	private final int slot;
	private final ePLCType plcType;
	private int port = 102;

	private Socket socket;
	private InputStream input;
	private OutputStream output;
	private int pduSize = 0;
	private int pduReference = 0;

	private final ByteConverter converter = new ByteConverter(eTypeOfCommunication.TCP);
	private final DeviceLogger logger = new DeviceLogger();
	private final LoggingConnectorManager loggingConnectorManager = new LoggingConnectorManager();
	private ReadDataResultChangeNotifier readDataResultChangeNotifier;

	public TCPDevice(String ipAddress, int rack, int slot, ePLCType plcType) {
		this.ipAddress = ipAddress;
		this.rack = rack;
		this.slot = slot;
		this.plcType = plcType;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * Connects to the PLC when the licence set with authentication is valid; otherwise the result
	 * is BAD_LICENSE_ERROR and the device stays unconnected.
	 */
	public OperationResult connect() {
		// The licence is checked before any socket is opened, so a refused connect leaves no link
		// behind.
		if (!ByteUtils.LicenceCheck.isLicenceValid()) {
			OperationResult result = new OperationResult();
			result.applyResultCode("-11043");
			logger.logEntry("Connect refused: " + authentication.getLicenceMessage(), Logger.Level.Error);
			return result;
		}
		return connectToPLC();
	}

	/**
	 * Opens the TCP connection, the COTP connection to the TSAP of rack and slot, and sets up the
	 * communication, which gives the PDU size.
	 */
	synchronized OperationResult connectToPLC() {
		OperationResult result = new OperationResult();
		// Drops any earlier link and its PDU size before the new attempt.
		closeSocket();
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(ipAddress, port), TIMEOUT_MILLIS);
			// Each later reply read fails with SocketTimeoutException after 5 s, which failure
			// turns into the timeout code.
			socket.setSoTimeout(TIMEOUT_MILLIS);
			input = socket.getInputStream();
			output = socket.getOutputStream();

			// COTP connection request: source TSAP 01 00, destination TSAP 01 (rack * 32 + slot)
			byte[] confirm = exchange(new byte[] { 3, 0, 0, 22, 17, (byte) 0xE0, 0, 0, 0, 1, 0, (byte) 0xC0, 1, 10,
					(byte) 0xC1, 2, 1, 0, (byte) 0xC2, 2, 1, (byte) (rack * 32 + slot) });
			// 0xD0 is the COTP connection confirm; any other answer ends the attempt.
			if (confirm[5] != (byte) 0xD0) {
				throw new IOException("The PLC refused the connection to rack " + rack + " slot " + slot);
			}

			byte[] param = { (byte) 0xF0, 0, 0, 1, 0, 1, 0, 0 };
			// The wanted PDU size goes into the last two bytes of the setup parameter.
			ByteUtils.writeUInt16(param, 6, REQUESTED_PDU_SIZE);
			byte[] reply = exchange(s7Frame(1, param, new byte[0]));
			ResponseData response = converter.parseResponse(reply, true, ServiceCode.ReadWrite);
			if (response.result == 0) {
				// The PLC's size sets the part length of every read and write from now on.
				pduSize = ByteUtils.readUInt16(reply, 25);
				logger.logText("Connected to " + ipAddress + ":" + port + " with PDU size " + pduSize);
			} else {
				// A refused setup closes the socket, so isConnected stays false.
				closeSocket();
			}
			result.applyResultCode(String.valueOf(response.result));
		} catch (IOException e) {
			closeSocket();
			result.setInnerException(e);
			result.applyResultCode("-11026");
			logger.logEntry("Cannot connect to " + ipAddress + ":" + port + ": " + e.getMessage(), Logger.Level.Error);
		}
		return result;
	}

	public synchronized void disconnect() {
		if (socket != null) {
			closeSocket();
			logger.logText("Disconnected from " + ipAddress + ":" + port);
		}
	}

	private void closeSocket() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
		socket = null;
		pduSize = 0;
	}

	private boolean isConnected() {
		return socket != null && pduSize > 0;
	}

	public void setDebugEnabled(boolean enable) {
		logger.setDebugEnabled(enable);
	}

	public String getLog() {
		return logger.getLog();
	}

	public boolean saveLog(String fileName) throws IOException {
		return logger.saveLog(fileName);
	}

	public void setReadDataResultChangeNotifier(ReadDataResultChangeNotifier notifier) {
		this.readDataResultChangeNotifier = notifier;
	}

	public void addLoggingConnector(LoggingConnector connector) {
		loggingConnectorManager.addConnector(connector.connectorName, connector);
	}

	public void removeLoggingConnector(String connectorName) {
		loggingConnectorManager.removeConnector(connectorName);
	}

	public void addIncomingLogEntryEventNotifier(IncomingLogEntryEventNotifier notifier) {
		loggingConnectorManager.addNotifier(notifier);
	}

	/**
	 * Reads each request's bytes, or with IsBit its Len bits from StartByte.Bit on.
	 */
	public synchronized ReadResult[] read(ReadRequest[] requests) {
		ReadResult[] results = new ReadResult[requests.length];
		for (int i = 0; i < requests.length; i++) {
			ReadRequest request = requests[i];
			ReadResult result = new ReadResult();
			result.setRegion(request.getRegion());
			result.setDB(request.getDB());
			result.setStartByte(request.getStartByte());
			result.setLen(request.getLen());
			result.setBit(request.getBit());
			result.setTag(request.getTag());
			result.setIsBit(request.isBit());
			ResponseData response = readArea(request);
			result.applyResultCode(String.valueOf(response.result));
			if (response.result == 0) {
				if (request.isBit()) {
					// Bits are counted from the request's bit within the bytes read, so bit 6 with
					// Len 4 covers bits 6 to 9.
					result.setBufferBool(bits(response.data, request.getBit(), request.getLen()));
				} else {
					result.setBuffer(response.data);
				}
			}
			results[i] = result;
		}
		return results;
	}

	/**
	 * Writes each request's bytes, or in boolean mode its bits from StartByte.Bit on.
	 */
	public synchronized WriteResult[] write(WriteRequest[] requests) {
		WriteResult[] results = new WriteResult[requests.length];
		for (int i = 0; i < requests.length; i++) {
			WriteRequest request = requests[i];
			WriteResult result = new WriteResult();
			result.setRegion(request.getRegion());
			result.setDB(request.getDB());
			result.setStartByte(request.getStartByte());
			result.setTag(request.getTag());
			result.setIsBit(request.isBooleanMode());
			int code;
			if (request.isBooleanMode()) {
				result.setBit(request.getBit());
				code = writeBits(request.getRegion(), request.getDB(), request.getStartByte(), request.getBit(), request.getBooleans());
			} else {
				code = writeBytes(request.getRegion(), request.getDB(), request.getStartByte(), request.getBuffer());
			}
			result.applyResultCode(String.valueOf(code));
			results[i] = result;
		}
		return results;
	}

	/**
	 * Builds the collection's reads with its optimize flag and the PDU size, reads them, and gives
	 * each item its own bytes, or bits for BIT, out of the read that covers it.
	 */
	public synchronized ReadItemResultCollection readData(ReadItemRequestCollection collection) {
		try {
			// When building fails, no read is sent and the whole collection carries the failure.
			collection.buildRequests(collection.getOptimize(), pduSize);
		} catch (Exception e) {
			ReadItemResultCollection failed = collection.getResultCollection();
			failed.setInnerException(e);
			failed.applyResultCode("-11046");
			return failed;
		}
		ReadRequest[] reads = collection.getReadRequests();
		ResponseData[] responses = new ResponseData[reads.length];
		for (int i = 0; i < reads.length; i++) {
			responses[i] = readArea(reads[i]);
		}
		ReadItemResultCollection results = collection.getResultCollection();
		for (ReadItemResult item : results.getResultMap().values()) {
			// getOrder is the index of the read that covers the item, in both reads and responses.
			ResponseData response = responses[item.getOrder()];
			item.applyResultCode(String.valueOf(response.result));
			if (response.result == 0) {
				// Example: an item at byte 10 in a read from byte 0 starts at offset 10 of that
				// read's data.
				int offset = item.StartByte() - reads[item.getOrder()].getStartByte();
				if (item.IsBit()) {
					item.setBoolBuffer(bits(response.data, offset * 8 + item.Bit(), item.Quantity()));
				} else {
					item.setBuffer(Arrays.copyOfRange(response.data, offset, offset + item.Len()));
				}
			}
		}
		// A failed read closes the socket, so the collection then shows the not-connected code
		// even though some items read well.
		results.applyResultCode(isConnected() ? "0" : "-11033");
		return results;
	}

	/**
	 * Reads each valid request on its own; an invalid one keeps its BAD result. Each result goes
	 * to the change notifier, and each GOOD one as a Value to the logging connectors.
	 */
	public synchronized ReadDataResultCollection readData(ReadDataRequestCollection collection) {
		ReadDataResultCollection results = new ReadDataResultCollection(collection);
		for (ReadDataRequest request : collection.getReadDataRequests()) {
			ReadDataResult result = results.getResult(request.getItemkey());
			if (!request.isInvalid()) {
				ResponseData response = readArea(request.getRegion(), request.getDB(), request.getStartAddress(), request.getLen());
				result.applyResultCode(String.valueOf(response.result));
				if (response.result == 0) {
					// BIT data becomes quantity booleans from the start bit; every other type
					// keeps the raw bytes.
					result.setBuffer(request.getDataType() == eDataType.BIT
							? bits(response.data, request.getBit(), request.getQuantity()) : response.data);
				}
			}
			if (result.Quality() == eQuality.GOOD) {
				String values = Arrays.stream(result.getValues())
						.map(v -> v instanceof Calendar ? String.valueOf(((Calendar) v).getTime()) : String.valueOf(v))
						.collect(Collectors.joining(" "));
				loggingConnectorManager.write(new Value(Calendar.getInstance(), toString(), result.getItemkey(), values,
						String.valueOf(request.getDataType()), String.valueOf(result.Quality())));
			}
			// The notifier hears every result, including invalid and failed ones.
			if (readDataResultChangeNotifier != null) {
				readDataResultChangeNotifier.fireChange(result);
			}
		}
		results.applyResultCode(isConnected() ? "0" : "-11033");
		return results;
	}

	/**
	 * Writes each request's bytes, or in boolean mode its bits.
	 */
	public synchronized WriteDataResult[] writeData(WriteDataRequest[] requests) {
		WriteDataResult[] results = new WriteDataResult[requests.length];
		for (int i = 0; i < requests.length; i++) {
			WriteDataRequest request = requests[i];
			int code = request.getBooleanMode()
					? writeBits(request.getRegion(), request.getDB(), request.getStartAddress(), request.getBit(), request.getBits())
					: writeBytes(request.getRegion(), request.getDB(), request.getStartAddress(), request.getBuffer());
			results[i] = new WriteDataResult(request);
			results[i].applyResultCode(String.valueOf(code));
		}
		return results;
	}

	/**
	 * Reads a system status list, following a reply in several parts to its last part.
	 */
	public synchronized SystemStatusListResult readSZL(int szlId, int index) {
		SystemStatusListResult result = new SystemStatusListResult();
		result.setIndex(index);
		if (!isConnected()) {
			result.applyResultCode("-11033");
			return result;
		}
		try {
			byte[] data = { (byte) 0xFF, 9, 0, 4, 0, 0, 0, 0 };
			ByteUtils.writeUInt16(data, 4, szlId);
			ByteUtils.writeUInt16(data, 6, index);
			byte[] reply = exchange(s7Frame(7, new byte[] { 0, 1, 0x12, 4, 0x11, 0x44, 1, 0 }, data));
			ByteArrayOutputStream list = new ByteArrayOutputStream();
			while (true) {
				ResponseData response = converter.parseResponse(reply, true, ServiceCode.GetSZL);
				if (response.result != 0) {
					result.applyResultCode(String.valueOf(response.result));
					return result;
				}
				list.write(response.data);
				// byte 26 is 0 on the last data unit; byte 24 is the sequence number to follow up
				if (reply[26] == 0) {
					break;
				}
				// The follow-up asks for the next part with the sequence number of the reply just
				// read.
				reply = exchange(s7Frame(7, new byte[] { 0, 1, 0x12, 8, 0x12, 0x44, 1, reply[24], 0, 0, 0, 0 },
						new byte[] { 10, 0, 0, 0 }));
			}
			byte[] raw = list.toByteArray();
			result.setRawData(raw);
			// SZL id, index, entry length and entry count head the list
			int entryLength = ByteUtils.readUInt16(raw, 4);
			int entryCount = ByteUtils.readUInt16(raw, 6);
			// Example: with an entry length of 12, entry 2 takes bytes 32 to 44.
			for (int i = 0; i < entryCount; i++) {
				result.addEntry(new SystemStatusListItemEntry(Arrays.copyOfRange(raw, 8 + i * entryLength, 8 + (i + 1) * entryLength)));
			}
			result.applyResultCode("0");
		} catch (IOException e) {
			result.setInnerException(e);
			result.applyResultCode(failure(e));
		}
		return result;
	}

	/**
	 * Uploads a block: starts the upload, takes the data until the last part, ends the upload.
	 */
	public synchronized ReadPLCBlockResult readPLCBlock(eBlockType type, int number) {
		ReadPLCBlockResult result = new ReadPLCBlockResult();
		if (!isConnected()) {
			result.applyResultCode("-11033");
			return result;
		}
		try {
			// file name: "_", the block type in hex, the number, and "A" for the active file system
			byte[] name = String.format("_%02X%05dA", type.getCode(), number).getBytes();
			byte[] param = new byte[9 + name.length];
			param[0] = 0x1D;
			param[8] = (byte) name.length;
			System.arraycopy(name, 0, param, 9, name.length);
			ResponseData response = converter.parseResponse(exchange(s7Frame(1, param, new byte[0])), true, ServiceCode.GetDownloadID);
			if (response.result != 0) {
				result.applyResultCode(String.valueOf(response.result));
				return result;
			}
			// The first data byte is the upload id that every later request of this upload
			// carries.
			byte uploadId = response.data[0];
			ByteArrayOutputStream block = new ByteArrayOutputStream();
			do {
				response = converter.parseResponse(exchange(s7Frame(1, new byte[] { 0x1E, 0, 0, 0, 0, 0, 0, uploadId }, new byte[0])),
						true, ServiceCode.GetDownloadData);
				// 0 asks for another part and -1 ends the loop; any other code aborts the upload.
				if (response.result != 0 && response.result != -1) {
					result.applyResultCode(String.valueOf(response.result));
					return result;
				}
				block.write(response.data);
			} while (response.result == 0);
			// The end request's code is the final result; the data read so far is kept either way.
			response = converter.parseResponse(exchange(s7Frame(1, new byte[] { 0x1F, 0, 0, 0, 0, 0, 0, uploadId }, new byte[0])),
					true, ServiceCode.ReadWrite);
			result.buffer = block.toByteArray();
			result.blockInfo = new MC7BlockInfo(result.buffer);
			result.applyResultCode(String.valueOf(response.result));
		} catch (IOException e) {
			result.setInnerException(e);
			result.applyResultCode(failure(e));
		}
		return result;
	}

	@Override
	public String toString() {
		return "TCPDevice " + ipAddress + ":" + port;
	}

	private ResponseData readArea(ReadRequest request) {
		// A bit read takes the bytes that hold its bits, as ReadDataRequest.getLen counts them.
		return readArea(request.getRegion(), request.getDB(), request.getStartByte(),
				request.isBit() ? (request.getBit() + request.getLen() + 7) / 8 : request.getLen());
	}

	/**
	 * Reads count bytes in parts that fit one PDU. The result is 0 with the bytes, or the code
	 * of the first failure.
	 */
	private ResponseData readArea(eRegion region, int db, int start, int count) {
		ResponseData all = new ResponseData();
		if (!isConnected()) {
			all.result = -11033;
			return all;
		}
		// The buffer has count bytes even when a part fails; callers use it only on result 0.
		all.data = new byte[count];
		try {
			for (int done = 0; done < count;) {
				// Example: PDU size 240 gives parts of 222 bytes, so 500 bytes take 222, 222 and
				// 56.
				int length = Math.min(pduSize - READ_OVERHEAD, count - done);
				ResponseData part = converter.parseResponse(
						exchange(s7Frame(1, item(4, region, db, (start + done) * 8, 2, length), new byte[0])), true, ServiceCode.ReadWrite);
				if (part.result != 0) {
					all.result = part.result;
					return all;
				}
				// A reply shorter than asked for leaves zeros in the rest of that part.
				System.arraycopy(part.data, 0, all.data, done, Math.min(length, part.data.length));
				done += length;
			}
			all.result = 0;
		} catch (IOException e) {
			// failure closes the socket, so no further part is tried.
			all.result = Integer.parseInt(failure(e));
		}
		return all;
	}

	/** Writes the bytes in parts that fit one PDU; gives 0 or the code of the first failure. */
	private int writeBytes(eRegion region, int db, int start, byte[] data) {
		if (!isConnected()) {
			return -11033;
		}
		for (int done = 0; done < data.length;) {
			// Example: PDU size 240 gives parts of 212 bytes.
			int length = Math.min(pduSize - WRITE_OVERHEAD, data.length - done);
			// The length of the written data is given in bits: 212 bytes give 1696.
			int code = writeItem(region, db, (start + done) * 8, 2, Arrays.copyOfRange(data, done, done + length), 4, length * 8);
			if (code != 0) {
				return code;
			}
			done += length;
		}
		return 0;
	}

	/** Writes the bits one by one from start.bit on; gives 0 or the code of the first failure. */
	private int writeBits(eRegion region, int db, int start, byte bit, boolean[] bits) {
		if (!isConnected()) {
			return -11033;
		}
		for (int i = 0; i < bits.length; i++) {
			// Each bit is its own request. Example: byte 4, bit 6, i 3 gives bit address 41, which
			// is byte 5 bit 1.
			int code = writeItem(region, db, start * 8 + bit + i, 1, new byte[] { (byte) (bits[i] ? 1 : 0) }, 3, 1);
			if (code != 0) {
				return code;
			}
		}
		return 0;
	}

	private int writeItem(eRegion region, int db, int bitAddress, int transportSize, byte[] value, int dataTransportSize, int dataLength) {
		byte[] data = new byte[4 + value.length];
		// Data header: byte 0 stays 0, byte 1 is the transport size, bytes 2 and 3 the length.
		data[1] = (byte) dataTransportSize;
		ByteUtils.writeUInt16(data, 2, dataLength);
		System.arraycopy(value, 0, data, 4, value.length);
		try {
			return converter.parseResponse(exchange(s7Frame(1, item(5, region, db, bitAddress, transportSize, value.length), data)),
					false, ServiceCode.ReadWrite).result;
		} catch (IOException e) {
			return Integer.parseInt(failure(e));
		}
	}

	/** The parameter of a read (4) or write (5) of one item: area, DB and the address in bits. */
	private byte[] item(int function, eRegion region, int db, int bitAddress, int transportSize, int count) {
		// Only the low 24 bits of the bit address are sent, so byte addresses from 2,097,152 up
		// lose their high bits.
		byte[] param = { (byte) function, 1, 0x12, 10, 0x10, (byte) transportSize, 0, 0, 0, 0,
				(byte) ByteUtils.getRegionCode(region, plcType), (byte) (bitAddress >> 16), (byte) (bitAddress >> 8), (byte) bitAddress };
		ByteUtils.writeUInt16(param, 6, count);
		ByteUtils.writeUInt16(param, 8, db);
		return param;
	}

	/** count bits from the bit firstBit on, counted from bit 0 of the first byte. */
	private static boolean[] bits(byte[] data, int firstBit, int count) {
		boolean[] bits = new boolean[count];
		for (int i = 0; i < count; i++) {
			// & 255 passes the byte as an unsigned value from 0 to 255.
			bits[i] = ByteUtils.isBitSet(data[(firstBit + i) / 8] & 255, (byte) ((firstBit + i) % 8));
		}
		return bits;
	}

	/** A timeout gives BAD_TIMEOUT, anything else BAD_CANNOT_CONNECT_TO_PLC; the link is closed. */
	private String failure(Exception e) {
		logger.logEntry("Connection to " + ipAddress + ":" + port + " failed: " + e, Logger.Level.Error);
		// Any failure closes the link, so later calls get the not-connected code until connect is
		// called again.
		closeSocket();
		return e instanceof SocketTimeoutException ? "-1025" : "-11026";
	}

	/** A TPKT frame with COTP data and an S7 header of the given ROSCTR (1 job, 7 user data). */
	private byte[] s7Frame(int rosctr, byte[] param, byte[] data) {
		// 17 header bytes: 4 TPKT, 3 COTP and 10 S7 header.
		byte[] frame = new byte[17 + param.length + data.length];
		frame[0] = 3;
		ByteUtils.writeUInt16(frame, 2, frame.length);
		frame[4] = 2;
		frame[5] = (byte) 0xF0;
		frame[6] = (byte) 0x80;
		frame[7] = 0x32;
		frame[8] = (byte) rosctr;
		// The reference wraps from 65535 to 0.
		pduReference = (pduReference + 1) & 0xFFFF;
		ByteUtils.writeUInt16(frame, 11, pduReference);
		ByteUtils.writeUInt16(frame, 13, param.length);
		ByteUtils.writeUInt16(frame, 15, data.length);
		System.arraycopy(param, 0, frame, 17, param.length);
		System.arraycopy(data, 0, frame, 17 + param.length, data.length);
		return frame;
	}

	/** Sends a frame and gives the whole reply frame, TPKT header included. */
	private byte[] exchange(byte[] frame) throws IOException {
		logger.logBytes("sent:", frame, frame.length, 0, Logger.Level.Debug);
		output.write(frame);
		output.flush();
		byte[] header = readFully(new byte[4], 0, 4);
		int length = ByteUtils.readUInt16(header, 2);
		// A length below 7 would not hold the TPKT and COTP headers; the upper bound limits the
		// buffer.
		if (length < 7 || length > ByteUtils.MaxFrameSize) {
			throw new IOException("Invalid frame length " + length);
		}
		byte[] reply = Arrays.copyOf(header, length);
		readFully(reply, 4, length - 4);
		logger.logBytes("received:", reply, reply.length, 0, Logger.Level.Debug);
		return reply;
	}

	private byte[] readFully(byte[] buffer, int offset, int length) throws IOException {
		for (int done = 0; done < length;) {
			int n = input.read(buffer, offset + done, length - done);
			// A read of -1 means the PLC closed the stream; without this check the loop would
			// never end.
			if (n < 0) {
				throw new EOFException("The PLC closed the connection");
			}
			done += n;
		}
		return buffer;
	}
}
