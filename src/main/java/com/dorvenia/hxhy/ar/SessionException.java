/*
 * An AR start-up or camera failure, its message being the error string.
 */
package com.dorvenia.hxhy.ar;

public final class SessionException extends Exception {
	public SessionException(String message) {
		super(message);
	}

	public final String getErrorString() {
		return getMessage();
	}
}
