package EvviRel;

/**
 * The link to the PLC; it decides where parseResponse finds each field of a reply.
 */
enum eTypeOfCommunication {
	/**
	 * TCPDevice always builds its converter with TCP.
	 */
	TCP,
	MPI,
	PPI
}
