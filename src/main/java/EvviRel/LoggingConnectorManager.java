/*
 * Keeps named logging connectors in a map guarded by connectorLock and hands each written value to
 * every registered connector. The manager hooks itself into each connector through selfNotifier.
 * Entries from connectors, plus its own startup and shutdown messages, are relayed to every
 * notifier in a second map guarded by notifierLock. A connector is stopped by clearing its running
 * flag after its handler is unhooked.
 */
package EvviRel;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

final class LoggingConnectorManager implements iIncomingLogEntryEvent {

	private ReentrantLock connectorLock = new ReentrantLock();
	/**
	 * Keyed by each connector's connectorName, which is the value removeConnector and getConnector
	 * expect as connectorId.
	 */
	private HashMap<String, LoggingConnector> connectors = new HashMap<String, LoggingConnector>();
	/**
	 * Wraps this manager, so connectors holding it as their handler deliver entries to
	 * OnIncomingLogEntry.
	 */
	private IncomingLogEntryEventNotifier selfNotifier = new IncomingLogEntryEventNotifier(this);	
	
	private HashMap<UUID, IncomingLogEntryEventNotifier> notifiers = new HashMap<UUID, IncomingLogEntryEventNotifier>();	
	private ReentrantLock notifierLock = new ReentrantLock();
	
	final void addConnector(String connectorId, LoggingConnector connector) {
		// A connector with a null or empty name is silently ignored; the map key comes from
		// connectorName, not from connectorId.
		if (connector.connectorName != null && !connector.connectorName.isEmpty()) {
			this.connectorLock.lock();
			try {
				// An existing connector with the same name is unhooked, stopped and removed first,
				// so only one connector per name receives values.
				if (this.connectors.containsKey(connector.connectorName)) {
					this.log(new LogEntry(Calendar.getInstance(), connector.connectorName, "Shutdown logging connector with name: " + connector.connectorName + " initiated!", eLogLevel.Information));
					this.connectors.get(connector.connectorName).removeIncomingLogEntryEventHandler(this.selfNotifier);
					this.connectors.get(connector.connectorName).running = false;
					this.connectors.remove(connector.connectorName);
					this.log(new LogEntry(Calendar.getInstance(), connector.connectorName, "Shutdown logging connector with name: " + connector.connectorName + " successfull executed!", eLogLevel.Information));
				}
				
				// The handler is registered before startThreads, so entries produced once the
				// threads run already reach the notifiers.
				connector.addIncomingLogEntryEventHandler(this.selfNotifier);
				this.connectors.put(connector.connectorName, connector);
				this.log(new LogEntry(Calendar.getInstance(), connector.connectorName, "Startup new logging connector with name: " + connector.connectorName, eLogLevel.Information));
				connector.startThreads();
			} finally {
				this.connectorLock.unlock();
			}
		}
	}
	
	final void removeConnector(String connectorId) {		
		// Null, empty or unknown ids leave the map unchanged.
		if (connectorId != null && !connectorId.isEmpty()) {
			this.connectorLock.lock();
			try {
				if (this.connectors.containsKey(connectorId)) {
					this.log(new LogEntry(Calendar.getInstance(), connectorId, "Shutdown logging connector with name: " + connectorId + " initiated!", eLogLevel.Information));
					this.connectors.get(connectorId).removeIncomingLogEntryEventHandler(this.selfNotifier);
					this.connectors.get(connectorId).running = false;
					this.connectors.remove(connectorId);
					this.log(new LogEntry(Calendar.getInstance(), connectorId, "Shutdown logging connector with name: " + connectorId + " successfull executed!", eLogLevel.Information));
				}
			} finally {
				this.connectorLock.unlock();
			}
		}
	}
	
	final LoggingConnector[] getConnectors() {
		this.connectorLock.lock();
		try {
			// Returns a copy of the values, so callers can iterate without holding connectorLock.
			return this.connectors.values().toArray(new LoggingConnector[this.connectors.values().size()]);
		} finally {
			this.connectorLock.unlock();
		}
	}
	
	final LoggingConnector getConnector(String connectorId) {
		this.connectorLock.lock();
		try {
			if (this.connectors.containsKey(connectorId)) {
				return this.connectors.get(connectorId);
			}
			return null;
		} finally {
			this.connectorLock.unlock();
		}
	}
	
	final void write(Value val) {
		this.connectorLock.lock();
		try {
			// The lock is held across every addValue call, so connectors cannot be added or
			// removed during the loop.
			for (LoggingConnector connector : this.connectors.values()) {
				connector.addValue(val);
			}
		} finally {
			this.connectorLock.unlock();
		}
	}
	
	@Override
	protected final void finalize() throws Throwable {

		try {
			for (LoggingConnector moduleConnector : this.connectors.values()) {
				moduleConnector.running = false;
			}
			
			this.connectors.clear();			
		} finally {
			super.finalize();
		}
	}
	
	final void addNotifier(IncomingLogEntryEventNotifier notifier) {
		// Null notifiers are ignored, and a second notifier with an already registered UUID is
		// dropped, keeping the first.
		if (notifier == null) return;
		
		try {
			this.notifierLock.lock();
			
			if (this.notifiers.containsKey(notifier.getUUID())) {
				return;
			}		
					
			this.notifiers.put(notifier.getUUID(), notifier);			
		} finally {
			this.notifierLock.unlock();
		}
	}
	
	
	private void log(LogEntry logEntry) {
		// Sends the manager's own messages through the same fan-out as entries coming from
		// connectors.
		this.OnIncomingLogEntry(new LogEntry[] { logEntry }); 
	}
	
	@Override
	public final void OnIncomingLogEntry(LogEntry[] entries) {
		// Callers such as addConnector already hold connectorLock here, so both locks are taken in
		// the order connector then notifier.
		this.notifierLock.lock();
		try {
			for (Map.Entry<UUID, IncomingLogEntryEventNotifier> notifier : this.notifiers.entrySet()) { 
				notifier.getValue().notifyIncomingLogEntries(entries);
			}
		} finally {
			this.notifierLock.unlock();
		}
	}
}
