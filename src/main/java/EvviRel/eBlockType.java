package EvviRel;

/**
 * Block types with the code that an MC7 block header and an upload request carry.
 */
public enum eBlockType {
	undefiniend(-1),
	OB(0x08),
	DB(0x0A),
	SDB(0x0B),
	FC(0x0C),
	SFC(0x0D),
	FB(0x0E),
	SFB(0x0F);

	private final int code;

	private eBlockType(int code) {
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}

	/**
	 * @throws IllegalArgumentException for a code that names no block type
	 */
	static eBlockType fromCode(int code) {
		// undefiniend is skipped, so fromCode(-1) throws instead of giving it.
		for (eBlockType type : values()) {
			if (type != undefiniend && type.code == code) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unknown block type code " + code);
	}
}
