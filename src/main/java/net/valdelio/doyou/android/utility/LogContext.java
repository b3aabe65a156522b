/*
 * Holds one log entry: a severity Type, a message, and an optional object or throwable set by the
 * matching constructor. getTag, getMessage and format return L.EMPTY, and flush does nothing.
 */
package net.valdelio.doyou.android.utility;

public class LogContext {
	/**
	 * Severity levels from Error down to Verbose.
	 */
	public static enum Type {
		Error, Warning, Information, Debug, Verbose;
	}

	private Type type;
	private Object object;
	private Throwable exception;
	private String message;
	private String finalTag;
	private String finalMessage;

	public LogContext() {

	}

	public LogContext(Type type, String message) {
		this.type = type;
		this.message = message;
	}

	public LogContext(Type type, String message,
			Object object) {
		this.type = type;
		this.message = message;
		this.object = object;
	}

	public LogContext(Type type, String message,
			Throwable exception) {
		this.type = type;
		this.message = message;
		this.exception = exception;
	}

	public String getTag() {
		return L.EMPTY;
	}

	public String getMessage() {
		return L.EMPTY;
	}

	private void finalFlush() {

	}

	private String format(Object object) {
		return L.EMPTY;
	}

	private void prepareFlush() {
		finalTag = L.EMPTY;
		finalMessage = L.EMPTY;
	}

	public void flush() {

	}
}
