package EvviRel;

/**
 * Whether a connector encrypts what it writes.
 */
public enum eEncryptionMode {
	/**
	 * A connector takes exactly one of these two modes.
	 */
	ON,
	OFF
}
