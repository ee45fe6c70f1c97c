package EvviRel;

/**
 * Implemented by the caller to hear each result of a data read.
 */
public interface iReadDataResultChangeEvent {

	/**
	 * TCPDevice.readData passes every result, including failed ones.
	 */
	void On_ReadDataResult(ReadDataResult readDataResult);
}
