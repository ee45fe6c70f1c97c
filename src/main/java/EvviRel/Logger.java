package EvviRel;

import java.util.Calendar;

/**
 * Keeps log lines in a buffer. A line is kept when the logger is enabled and its level is at least
 * the set level; Debug lines also need debug switched on.
 */
final class Logger {

	enum Level {
		Debug,
		Information,
		Error
	}

	private final LogBuffer buffer = new LogBuffer();
	/**
	 * Off by default, so nothing is kept until setEnabled(true).
	 */
	private boolean enabled = false;
	private boolean debug = false;
	private Level level = Level.Information;

	void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	void setLevel(Level level) {
		this.level = level;
	}

	void setDebug(boolean debug) {
		this.debug = debug;
	}

	void log(String text) {
		log(text, Level.Information);
	}

	void log(String text, Level level) {
		if (!isLogged(level)) {
			return;
		}
		buffer.append(new LogEntry(Calendar.getInstance(), "Device", text,
				level == Level.Error ? eLogLevel.Error : eLogLevel.Information));
	}

	/**
	 * Logs the text followed by bytesLength bytes from offset in hex, e.g. "sent: 03 00 00 16".
	 */
	void logBytes(String text, byte[] bytes, int bytesLength, int offset, Level level) {
		// every frame comes here, so the hex text is only built when the line is kept
		if (!isLogged(level)) {
			return;
		}
		StringBuilder sb = new StringBuilder(text);
		// Stops at the array end, so a bytesLength past it prints only the bytes that exist.
		for (int i = offset; i < offset + bytesLength && i < bytes.length; i++) {
			sb.append(String.format(" %02X", bytes[i]));
		}
		log(sb.toString(), level);
	}

	private boolean isLogged(Level level) {
		// compareTo follows declaration order Debug < Information < Error, so reordering the enum
		// changes what is kept.
		return enabled && level.compareTo(this.level) >= 0 && (level != Level.Debug || debug);
	}

	LogBuffer getBuffer() {
		return buffer;
	}
}
