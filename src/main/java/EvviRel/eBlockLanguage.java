package EvviRel;

/**
 * Languages a block was written in, with the code that an MC7 block header carries.
 */
public enum eBlockLanguage {
	undefined(-1),
	AWL(1),
	KOP(2),
	FUP(3),
	SCL(4),
	DB(5),
	GRAPH(6),
	SDB(7);

	private final int code;

	private eBlockLanguage(int code) {
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}

	/**
	 * @throws IllegalArgumentException for a code that names no language
	 */
	static eBlockLanguage fromCode(int code) {
		// undefined is skipped, so fromCode(-1) throws instead of giving undefined.
		for (eBlockLanguage language : values()) {
			if (language != undefined && language.code == code) {
				return language;
			}
		}
		throw new IllegalArgumentException("Unknown block language code " + code);
	}
}
