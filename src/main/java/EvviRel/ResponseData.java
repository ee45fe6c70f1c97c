/*
 * Parsed reply: result code and payload bytes, payload initially empty.
 */
package EvviRel;

final class ResponseData {
	int result = -125;
	byte[] data = new byte[0];
}
