package EvviRel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base of the logging connectors. Values handed in with addValue queue for the log and update the
 * data image; while running, logLoop and imageLoop hand them to the connector's writeLog and
 * writeDataImage, and logLoop calls checkConnection when periodicCheckEnabled is set.
 */
public abstract class LoggingConnector {

	/** Pause of the loops between two rounds, in milliseconds. */
	static final int CYCLE_MILLIS = 200;

	String connectorName;
	boolean logEnabled;
	boolean imageEnabled;
	boolean periodicCheckEnabled;
	int maxFiles;
	int maxAgeHours;
	/**
	 * volatile, so a change made by another thread is seen by the loops on their next round.
	 */
	volatile boolean running = false;

	final ArrayList<Value> logQueue = new ArrayList<Value>();
	final ReentrantLock queueLock = new ReentrantLock();

	private final TreeMap<String, Value> image = new TreeMap<String, Value>();
	private boolean imageChanged = false;
	private final HashMap<UUID, IncomingLogEntryEventNotifier> notifiers = new HashMap<UUID, IncomingLogEntryEventNotifier>();

	abstract void writeLog(ArrayList<Value> values);

	abstract void checkConnection();

	abstract void writeDataImage(TreeMap<String, Value> values);

	abstract void startThreads();

	final void addValue(Value value) {
		// One lock guards both queue and image, so a value enters both together.
		queueLock.lock();
		try {
			if (logEnabled) {
				logQueue.add(value);
			}
			if (imageEnabled) {
				// Keyed by variable name: a later value replaces an earlier one, and the TreeMap
				// gives writeDataImage the names in sorted order.
				image.put(value.getVarName(), value);
				imageChanged = true;
			}
		} finally {
			queueLock.unlock();
		}
	}

	/**
	 * Writes the queued values, oldest first, and runs the periodic check, until running is
	 * cleared.
	 */
	final void logLoop() {
		while (running) {
			ArrayList<Value> values;
			queueLock.lock();
			try {
				// A copy is taken under the lock, so writeLog runs without holding it and addValue
				// is not blocked while it writes.
				values = new ArrayList<Value>(logQueue);
			} finally {
				queueLock.unlock();
			}
			if (!values.isEmpty()) {
				writeLog(values);
			}
			if (periodicCheckEnabled) {
				checkConnection();
			}
			pause();
		}
	}

	/**
	 * Writes the latest value of each variable whenever one has changed, until running is cleared.
	 */
	final void imageLoop() {
		while (running) {
			TreeMap<String, Value> values = null;
			queueLock.lock();
			try {
				if (imageChanged) {
					values = new TreeMap<String, Value>(image);
					// The flag is cleared in the same locked step as the copy, so a value added
					// afterwards sets it again and is written in the next round.
					imageChanged = false;
				}
			} finally {
				queueLock.unlock();
			}
			if (values != null) {
				writeDataImage(values);
			}
			pause();
		}
	}

	final void pause() {
		try {
			Thread.sleep(CYCLE_MILLIS);
		} catch (InterruptedException e) {
			// running is shared, so an interrupt in either loop stops both loops.
			running = false;
		}
	}

	final synchronized void addIncomingLogEntryEventHandler(IncomingLogEntryEventNotifier notifier) {
		notifiers.put(notifier.getUUID(), notifier);
	}

	final synchronized void removeIncomingLogEntryEventHandler(IncomingLogEntryEventNotifier notifier) {
		notifiers.remove(notifier.getUUID());
	}

	final synchronized void addLogEntry(LogEntry entry) {
		// Synchronized with add and remove, so the map cannot change during this loop. Each
		// notifier gets its own one-element array.
		for (IncomingLogEntryEventNotifier notifier : notifiers.values()) {
			notifier.notifyIncomingLogEntries(new LogEntry[] { entry });
		}
	}
}
