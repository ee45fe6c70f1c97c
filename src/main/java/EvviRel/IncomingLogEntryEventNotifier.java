package EvviRel;

import java.util.UUID;

/**
 * 
 * callback for log entries
 *
 */
public class IncomingLogEntryEventNotifier {

	private final UUID uuid;
	private iIncomingLogEntryEvent listener;
	
	/**
	 * Create with a listener
	 * @param listener receives the log entries
	 */
	public IncomingLogEntryEventNotifier(iIncomingLogEntryEvent listener) {
		// A random UUID is the key a LoggingConnector stores this under, so two notifiers with the
		// same listener stay separate.
		this.uuid = UUID.randomUUID();
		this.listener = listener;
	}
	
	final UUID getUUID() {
		return this.uuid;
	}
	
	/**
	 * Passes the entries to the listener, if one is set
	 * @param entries the log entries
	 */
	final void notifyIncomingLogEntries(LogEntry[] entries) {
		if (listener != null) {
			listener.OnIncomingLogEntry(entries);
		}
	}
}
