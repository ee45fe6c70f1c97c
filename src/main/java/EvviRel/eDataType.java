package EvviRel;

/**
 * Data types of PLC values.
 */
public enum eDataType {
	/**
	 * BIT counts bits, not bytes; getLen sizes its read from the start bit.
	 */
	BIT,
	BYTE,
	INT,
	DINT,
	WORD,
	DWORD,
	REAL,
	RAWDATA,
	UNICODECHAR,
	BCD,
	BCD8,
	BCD16,
	BCD32,
	BCD64,
	DATETIME,
	S5TIME,
	STRING,
	S7STRING,
	TIME,
	TIME_OF_DAY,
	DATE_AND_TIME,
	DATE
}
