/*
 * Holds one log line whose fields are set once at construction; toString prints the timestamp to
 * the millisecond, then level, sender and message, and adds the exception only when one was given.
 */
package EvviRel;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * One entry of a log: when, from whom, what, at which level, and the exception if there was one.
 */
public class LogEntry {

	private final Calendar timeStamp;
	private final String sender;
	private final String message;
	private final eLogLevel level;
	private final Exception exception;

	LogEntry(Calendar timeStamp, String sender, String message, eLogLevel level) {
		// Entries without an error pass a null exception, which toString then leaves out.
		this(timeStamp, sender, message, level, null);
	}

	LogEntry(Calendar timeStamp, String sender, String message, eLogLevel level, Exception exception) {
		this.timeStamp = timeStamp;
		this.sender = sender;
		this.message = message;
		this.level = level;
		this.exception = exception;
	}

	public String getMessage() {
		return message;
	}

	public eLogLevel getLevel() {
		return level;
	}

	@Override
	public String toString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(timeStamp.getTime()) + " " + level
				+ " " + sender + " " + message + (exception != null ? " " + exception : "");
	}
}
