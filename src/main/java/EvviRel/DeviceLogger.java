/*
 * Wraps one Logger that is enabled at Debug level when constructed. Callers write text, leveled
 * entries or byte dumps through it, then read the accumulated buffer back as a string or write it
 * to a file. The debug flag is kept here and copied into the logger on each change.
 */
package EvviRel;

import java.io.FileOutputStream;
import java.io.IOException;

final class DeviceLogger {

	private Logger logger = null;
	/**
	 * Starts false and the constructor passes it to the logger, so debug output stays off until
	 * setDebugEnabled(true) is called.
	 */
	private boolean debugEnabled = false;
	
	public DeviceLogger()
	{
		this.logger = new Logger();
		this.logger.setEnabled(true);
		this.logger.setLevel(Logger.Level.Debug);
		this.logger.setDebug(this.debugEnabled);
	}
			
	final void logText(String text) {
		this.logger.log(text);
	}
	
	final void logBytes(String text, byte bytes[], int bytesLength, int offset, Logger.Level level) {
		this.logger.logBytes(text, bytes, bytesLength, offset, level);
	}
	
	final void logEntry(String text, Logger.Level level) {
		this.logger.log(text, level);
	}
	
	final boolean isDebugEnabled() {
		return this.debugEnabled;
	}
	
	final void setDebugEnabled(boolean enable) {
		this.debugEnabled = enable;
		this.logger.setDebug(this.debugEnabled);
	}
	
	final String getLog() {
		// Any exception while reading the buffer yields an empty string instead of propagating to
		// the caller.
		try {
			return this.logger.getBuffer().toString();
		} catch (Exception ex) {
			return "";
		}
	}
	
	/**
	 * Overwrites the file using the platform default charset. IO errors propagate after the file is
	 * closed; otherwise it returns true.
	 */
	final boolean saveLog(String fileName) throws IOException {		
		try (FileOutputStream fos = new FileOutputStream(fileName)) {
			fos.write(this.logger.getBuffer().toString().getBytes());
			fos.flush();
		}
		return true;
	}
}
