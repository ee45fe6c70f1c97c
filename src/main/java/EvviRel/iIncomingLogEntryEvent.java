package EvviRel;

/**
 * Implemented by the caller to hear the log entries of the logging connectors.
 */
public interface iIncomingLogEntryEvent {

	/**
	 * Gets each batch of entries as one array.
	 */
	void OnIncomingLogEntry(LogEntry[] entries);
}
