package EvviRel;

/**
 * One entry of a system status list, as the PLC sent it.
 */
public class SystemStatusListItemEntry {

	private final byte[] data;

	SystemStatusListItemEntry(byte[] data) {
		// The array is kept as given, not copied, and getData returns that same array.
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}
}
