package EvviRel;

/**
 * PLC families. Every type that is not an S7-300/400, 1200, 1500, WinAC or Logo belongs to the
 * S7-200 family, whose timers and counters have their own area codes.
 */
public enum ePLCType {
	/**
	 * ByteUtils.getRegionCode takes the PLC type, so the same region may send another area code.
	 */
	S7_200_compatibel,
	S7_300_400_compatibel,
	S7_1200_compatibel,
	S7_1500_compatibel,
	WinAC_RTX_2010_compatibel,
	Logo_compatibel,
	Logo0BA7_compatibel,
	Logo0BA8_compatibel
}
