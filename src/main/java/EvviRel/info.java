package EvviRel;

/**
 * The library's version, which the licence check reads.
 */
final class info {
	/**
	 * The licence check reads this value.
	 */
	static final String version = "1.0.0";
}
