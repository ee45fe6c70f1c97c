package EvviRel;

/**
 * Format of a connector's data image file.
 */
public enum eImageOutputFormat {
	/**
	 * The data image file is written in one of these two formats.
	 */
	dat,
	xml
}
