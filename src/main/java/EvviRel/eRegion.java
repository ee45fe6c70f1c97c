package EvviRel;

/**
 * Memory areas of a PLC. The code identifies the area within this library; the S7 area code sent
 * to the PLC comes from ByteUtils.getRegionCode.
 */
public enum eRegion {
	/**
	 * Codes run from 0 to 9 in declaration order, so getCode equals ordinal().
	 */
	Input(0),
	Output(1),
	Flags_Markers(2),
	DataBlock(3),
	Instance_DataBlock(4),
	Timer(5),
	Counter(6),
	Peripheral_IO(7),
	S7_200_System_Flags_Markers(8),
	S7_200_SystemInfo(9);

	private final int code;

	private eRegion(int code) {
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}
}
