package EvviRel;

/**
 * Level of a log entry.
 */
public enum eLogLevel {
	/**
	 * A log entry has one of these two levels.
	 */
	Information,
	Error
}
