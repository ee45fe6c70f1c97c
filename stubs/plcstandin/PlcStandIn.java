/*
 * PLC STAND-IN. This is not a PLC and not part of the library: it is a small S7 server (S7comm on
 * ISO-on-TCP) on 127.0.0.1 for the tests and the README example. It holds the memory areas, system
 * status lists and blocks (MC7 bytes) that a test or the example hands it, and answers the COTP
 * connect, setup communication, reads and writes of bytes and bits, system status list reads (in
 * parts where they are long) and block uploads from what it holds. What it lacks gets the error
 * code a PLC sends. Start it alone with: java -cp target/test-classes plcstandin.PlcStandIn PORT
 */
package plcstandin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PlcStandIn implements Closeable {

	/** Area codes of the S7 protocol. */
	public static final int INPUTS = 0x81, OUTPUTS = 0x82, FLAGS = 0x83, DATA_BLOCKS = 0x84, COUNTERS = 28, TIMERS = 29;

	private final ServerSocket server;
	private final Thread accept;
	private final int maxPduSize;
	private final Map<String, byte[]> areas = new ConcurrentHashMap<>();
	private final Map<String, byte[]> lists = new ConcurrentHashMap<>();
	private final Map<String, byte[]> blocks = new ConcurrentHashMap<>();

	/** Listens on 127.0.0.1 at the port (0 takes a free one), offering at most maxPduSize. */
	public PlcStandIn(int port, int maxPduSize) throws IOException {
		this.maxPduSize = maxPduSize;
		this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.accept = new Thread(this::acceptLoop, "plc-stand-in");
		accept.setDaemon(true);
		accept.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** A memory area; db is 0 for every area but the data blocks. */
	public void putArea(int area, int db, byte[] bytes) {
		areas.put(area + ":" + db, bytes.clone());
	}

	public byte[] getArea(int area, int db) {
		byte[] bytes = areas.get(area + ":" + db);
		synchronized (bytes) {
			return bytes.clone();
		}
	}

	/** A system status list of entries of entryLength bytes each, laid one after the other. */
	public void putSystemStatusList(int id, int index, int entryLength, byte[] entries) {
		byte[] list = new byte[8 + entries.length];
		put16(list, 0, id);
		put16(list, 2, index);
		put16(list, 4, entryLength);
		put16(list, 6, entries.length / entryLength);
		System.arraycopy(entries, 0, list, 8, entries.length);
		lists.put(id + ":" + index, list);
	}

	/** A block by its MC7 type code (0x0A for a DB) and number. */
	public void putBlock(int typeCode, int number, byte[] mc7) {
		blocks.put(String.format("%02X%05d", typeCode, number), mc7.clone());
	}

	@Override
	public void close() throws IOException {
		server.close();
		// the listening socket is only released once the accept thread has left accept()
		try {
			accept.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				if (server.isClosed()) {
					socket.close();
					return;
				}
				Thread connection = new Thread(() -> serve(socket), "plc-stand-in connection");
				connection.setDaemon(true);
				connection.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			Connection connection = new Connection();
			while (true) {
				byte[] header = new byte[4];
				if (in.readNBytes(header, 0, 4) < 4) {
					return;
				}
				byte[] frame = Arrays.copyOf(header, get16(header, 2));
				if (in.readNBytes(frame, 4, frame.length - 4) < frame.length - 4) {
					throw new EOFException();
				}
				byte[] reply = connection.answer(frame);
				if (reply != null) {
					out.write(reply);
					out.flush();
				}
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	/** The state of one client: its PDU size, the rest of a long list, its block uploads. */
	private final class Connection {
		private int pduSize = maxPduSize;
		private byte[] listRest;
		private int listSequence;
		private final Map<Integer, byte[]> uploads = new ConcurrentHashMap<>();
		private final Map<Integer, Integer> uploadPositions = new ConcurrentHashMap<>();
		private int nextUploadId = 7;

		byte[] answer(byte[] frame) {
			if (frame[5] == (byte) 0xE0) { // COTP connection request: confirm it
				byte[] confirm = frame.clone();
				confirm[5] = (byte) 0xD0;
				confirm[6] = frame[8];
				confirm[7] = frame[9];
				confirm[8] = 0;
				confirm[9] = 1;
				return confirm;
			}
			if (frame[5] != (byte) 0xF0 || frame[7] != 0x32) {
				return null;
			}
			int reference = get16(frame, 11);
			int paramLength = get16(frame, 13);
			byte[] param = Arrays.copyOfRange(frame, 17, 17 + paramLength);
			byte[] data = Arrays.copyOfRange(frame, 17 + paramLength, 17 + paramLength + get16(frame, 15));
			return frame[8] == 7 ? userData(reference, param, data) : job(reference, param, data);
		}

		private byte[] job(int reference, byte[] param, byte[] data) {
			switch (param[0] & 0xFF) {
			case 0xF0: // setup communication
				pduSize = Math.min(get16(param, 6), maxPduSize);
				byte[] setup = param.clone();
				put16(setup, 6, pduSize);
				return reply(3, reference, 0, setup, new byte[0]);
			case 0x04:
				return reply(3, reference, 0, new byte[] { 4, param[1] }, read(param));
			case 0x05:
				return reply(3, reference, 0, new byte[] { 5, param[1] }, write(param, data));
			case 0x1D:
				return startUpload(reference, param);
			case 0x1E:
				return upload(reference, param[7]);
			case 0x1F:
				uploads.remove((int) param[7]);
				return reply(3, reference, 0, new byte[] { 0x1F }, new byte[0]);
			default: // context not supported
				return reply(3, reference, 0x8104, new byte[] { param[0] }, new byte[0]);
			}
		}

		private byte[] read(byte[] param) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i < param[1]; i++) {
				int at = 2 + i * 12;
				int length = get16(param, at + 4);
				int address = ((param[at + 9] & 0xFF) << 16) | ((param[at + 10] & 0xFF) << 8) | (param[at + 11] & 0xFF);
				byte[] memory = areas.get((param[at + 8] & 0xFF) + ":" + get16(param, at + 6));
				int start = address / 8;
				int count = param[at + 3] == 1 ? 1 : length;
				if (memory == null) {
					out.writeBytes(new byte[] { 0x0A, 0, 0, 0 });
				} else if (start + count > memory.length) {
					out.writeBytes(new byte[] { 0x05, 0, 0, 0 });
				} else if (param[at + 3] == 1) { // one bit
					synchronized (memory) {
						out.writeBytes(new byte[] { (byte) 0xFF, 3, 0, 1, (byte) ((memory[start] >> (address % 8)) & 1) });
					}
				} else {
					byte[] item = new byte[4 + length];
					item[0] = (byte) 0xFF;
					item[1] = 4;
					put16(item, 2, length * 8);
					synchronized (memory) {
						System.arraycopy(memory, start, item, 4, length);
					}
					out.writeBytes(item);
					if (length % 2 == 1 && i < param[1] - 1) {
						out.write(0);
					}
				}
			}
			return out.toByteArray();
		}

		private byte[] write(byte[] param, byte[] data) {
			byte[] results = new byte[param[1]];
			int position = 0;
			for (int i = 0; i < param[1]; i++) {
				int at = 2 + i * 12;
				int address = ((param[at + 9] & 0xFF) << 16) | ((param[at + 10] & 0xFF) << 8) | (param[at + 11] & 0xFF);
				byte[] memory = areas.get((param[at + 8] & 0xFF) + ":" + get16(param, at + 6));
				int length = get16(data, position + 2);
				int count = data[position + 1] == 3 || data[position + 1] == 4 ? (length + 7) / 8 : length;
				int start = address / 8;
				if (memory == null) {
					results[i] = 0x0A;
				} else if (start + count > memory.length) {
					results[i] = 0x05;
				} else {
					synchronized (memory) {
						if (param[at + 3] == 1) { // one bit
							int mask = 1 << (address % 8);
							memory[start] = (byte) (data[position + 4] != 0 ? memory[start] | mask : memory[start] & ~mask);
						} else {
							System.arraycopy(data, position + 4, memory, start, count);
						}
					}
					results[i] = (byte) 0xFF;
				}
				position += 4 + count + (count % 2 == 1 ? 1 : 0);
			}
			return results;
		}

		private byte[] startUpload(int reference, byte[] param) {
			// file name "_" type number "A", e.g. "_0A00001A"
			String name = new String(param, 9, param[8]);
			byte[] block = name.length() == 9 ? blocks.get(name.substring(1, 8)) : null;
			if (block == null) {
				return reply(3, reference, 0xD209, new byte[] { 0x1D }, new byte[0]); // block does not exist
			}
			int id = nextUploadId++;
			uploads.put(id, block);
			uploadPositions.put(id, 0);
			byte[] started = new byte[16];
			started[0] = 0x1D;
			started[2] = 1;
			started[7] = (byte) id;
			started[8] = 7;
			System.arraycopy(String.format("%07d", block.length).getBytes(), 0, started, 9, 7);
			return reply(3, reference, 0, started, new byte[0]);
		}

		private byte[] upload(int reference, int id) {
			byte[] block = uploads.get(id);
			if (block == null) {
				return reply(3, reference, 0xD209, new byte[] { 0x1E }, new byte[0]);
			}
			int position = uploadPositions.get(id);
			int length = Math.min(pduSize - 18, block.length - position);
			uploadPositions.put(id, position + length);
			byte[] part = new byte[4 + length];
			put16(part, 0, length);
			part[3] = (byte) 0xFB;
			System.arraycopy(block, position, part, 4, length);
			return reply(3, reference, 0, new byte[] { 0x1E, (byte) (position + length < block.length ? 1 : 0) }, part);
		}

		private byte[] userData(int reference, byte[] param, byte[] data) {
			boolean readList = (param[5] & 0x0F) == 4 && param[6] == 1;
			if (readList && param[3] == 4) { // the first request names the list
				byte[] list = lists.get(get16(data, 4) + ":" + get16(data, 6));
				listRest = list;
				listSequence = listSequence % 250 + 1;
			} else if (!readList) {
				listRest = null;
			}
			if (listRest == null) { // no such list
				return reply(7, reference, 0, new byte[] { 0, 1, 0x12, 8, 0x12, (byte) 0x84, param[6], 0, 0, 0, (byte) 0xD4, 1 },
						new byte[] { 0x0A, 0, 0, 0 });
			}
			int length = Math.min(pduSize - 26, listRest.length);
			boolean last = length == listRest.length;
			byte[] part = new byte[4 + length];
			part[0] = (byte) 0xFF;
			part[1] = 9;
			put16(part, 2, length);
			System.arraycopy(listRest, 0, part, 4, length);
			listRest = last ? null : Arrays.copyOfRange(listRest, length, listRest.length);
			return reply(7, reference, 0, new byte[] { 0, 1, 0x12, 8, 0x12, (byte) 0x84, 1, (byte) listSequence, 0,
					(byte) (last ? 0 : 1), 0, 0 }, part);
		}
	}

	/** A TPKT frame with COTP data and an S7 reply; ack data (3) carries the error word. */
	private static byte[] reply(int rosctr, int reference, int error, byte[] param, byte[] data) {
		int header = rosctr == 7 ? 10 : 12;
		byte[] frame = new byte[7 + header + param.length + data.length];
		frame[0] = 3;
		put16(frame, 2, frame.length);
		frame[4] = 2;
		frame[5] = (byte) 0xF0;
		frame[6] = (byte) 0x80;
		frame[7] = 0x32;
		frame[8] = (byte) rosctr;
		put16(frame, 11, reference);
		put16(frame, 13, param.length);
		put16(frame, 15, data.length);
		if (rosctr != 7) {
			put16(frame, 17, error);
		}
		System.arraycopy(param, 0, frame, 7 + header, param.length);
		System.arraycopy(data, 0, frame, 7 + header + param.length, data.length);
		return frame;
	}

	private static int get16(byte[] b, int at) {
		return ((b[at] & 0xFF) << 8) | (b[at + 1] & 0xFF);
	}

	private static void put16(byte[] b, int at, int value) {
		b[at] = (byte) (value >> 8);
		b[at + 1] = (byte) value;
	}

	/**
	 * Runs alone until stopped: DB1 of 100 bytes, 64 flag bytes, 16 input and output bytes, the
	 * list 0x0011 with two entries, and a DB 1 block.
	 */
	public static void main(String[] args) throws Exception {
		PlcStandIn plc = new PlcStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 10102, 240);
		plc.putArea(DATA_BLOCKS, 1, new byte[100]);
		plc.putArea(FLAGS, 0, new byte[64]);
		plc.putArea(INPUTS, 0, new byte[16]);
		plc.putArea(OUTPUTS, 0, new byte[16]);
		byte[] entries = new byte[56];
		System.arraycopy("STAND-IN MODULE".getBytes(), 0, entries, 2, 15);
		System.arraycopy("STAND-IN FIRMWARE".getBytes(), 0, entries, 30, 17);
		plc.putSystemStatusList(0x0011, 0, 28, entries);
		byte[] block = new byte[36 + 100 + 25];
		block[5] = 0x0A;
		block[7] = 1;
		put16(block, 34, 100);
		plc.putBlock(0x0A, 1, block);
		System.out.println("PLC stand-in listening on 127.0.0.1:" + plc.getPort());
		Thread.currentThread().join();
	}
}
