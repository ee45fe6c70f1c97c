package EvviRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import EvviRel.OperationResult.eQuality;
import plcstandin.PlcStandIn;

/** Starts the PLC stand-in on a free port and a device connected to it behind the licence check. */
abstract class StandInTest {

	PlcStandIn plc;
	TCPDevice device;

	@BeforeEach
	void start() throws Exception {
		// Port 0 lets PlcStandIn pick a free port; 240 is the PDU size that the splitting tests
		// rely on.
		plc = new PlcStandIn(0, 240);
		plc.putArea(PlcStandIn.DATA_BLOCKS, 1, new byte[1000]);
		// DB 2 is kept at 50 bytes for the out-of-range tests.
		plc.putArea(PlcStandIn.DATA_BLOCKS, 2, new byte[50]);
		plc.putArea(PlcStandIn.FLAGS, 0, new byte[32]);
		device = new TCPDevice("127.0.0.1", 0, 2, ePLCType.S7_300_400_compatibel);
		// The port is known only after PlcStandIn has started.
		device.setPort(plc.getPort());
		assertEquals(eQuality.GOOD, device.connectToPLC().Quality());
	}

	@AfterEach
	void stop() throws Exception {
		device.disconnect();
		plc.close();
	}
}
