package EvviRel;

import java.util.ArrayList;
import java.util.List;

/**
 * Thread-safe list of log entries; toString gives one entry a line.
 */
final class LogBuffer {

	private final ArrayList<LogEntry> entries = new ArrayList<LogEntry>();

	synchronized void append(LogEntry entry) {
		entries.add(entry);
	}

	/**
	 * A copy, so later entries do not change what the caller holds.
	 */
	synchronized List<LogEntry> getEntries() {
		return new ArrayList<LogEntry>(entries);
	}

	@Override
	public synchronized String toString() {
		StringBuilder sb = new StringBuilder();
		// The whole loop holds the lock, so a concurrent append cannot cause
		// ConcurrentModificationException.
		for (LogEntry entry : entries) {
			sb.append(entry).append(System.lineSeparator());
		}
		return sb.toString();
	}
}
