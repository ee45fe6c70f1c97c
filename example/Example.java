/*
 * Drives a TCPDevice end to end from the command line: sets the licence, connects, writes three
 * values to DB1 from byte 0, reads the same bytes back and prints each step's quality.
 */
import java.util.Calendar;

import EvviRel.OperationResult;
import EvviRel.ReadRequest;
import EvviRel.ReadResult;
import EvviRel.TCPDevice;
import EvviRel.WriteRequest;
import EvviRel.WriteResult;
import EvviRel.authentication;
import EvviRel.ePLCType;
import EvviRel.eRegion;

/**
 * Example: connects to a PLC with the licence given, then writes a few values to DB1 and reads
 * them back. Arguments: licence user, licence key, PLC address, PLC port.
 */
public class Example {

	public static void main(String[] args) {
		authentication.setUser(args[0]);
		authentication.setSerial(args[1]);
		// Rack 0 and slot 2 give the destination TSAP byte 0 * 32 + 2 = 2 in the COTP connection
		// request.
		TCPDevice device = new TCPDevice(args[2], 0, 2, ePLCType.S7_300_400_compatibel);
		device.setPort(Integer.parseInt(args[3]));

		OperationResult connected = device.connect();
		System.out.println("connect: " + connected.Quality() + " (" + connected.Message() + ")");
		System.out.println("licence: " + authentication.getLicenceMessage());
		// Without a valid licence, connect gives BAD_LICENSE_ERROR and the device stays
		// unconnected, so nothing is written or read.
		if (connected.Quality() != OperationResult.eQuality.GOOD) {
			return;
		}

		WriteRequest write = new WriteRequest();
		write.setRegion(eRegion.DataBlock);
		write.setDB(1);
		write.setStartByte(0);
		write.addInt((short) 1234);
		write.addReal(3.5f);
		write.addDATE_AND_TIME(Calendar.getInstance());
		WriteResult written = device.write(new WriteRequest[] { write })[0];
		System.out.println("write DB1: " + written.Quality());

		ReadRequest read = new ReadRequest();
		read.setRegion(eRegion.DataBlock);
		read.setDB(1);
		read.setStartByte(0);
		// Covers the three values written: INT 2 + REAL 4 + DATE_AND_TIME 8 = 14 bytes.
		read.setLen(14);
		ReadResult result = device.read(new ReadRequest[] { read })[0];
		System.out.println("read DB1: " + result.Quality() + ", INT " + result.get_INT() + ", REAL " + result.get_REAL()
				+ ", DATE_AND_TIME " + result.get_DATE_AND_TIME().getTime());
		device.disconnect();
	}
}
