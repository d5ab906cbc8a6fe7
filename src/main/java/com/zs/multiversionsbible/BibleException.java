package com.zs.multiversionsbible;

/**
 * An error whose message is meant for the reader.
 */
public class BibleException extends Exception {
	private static final long serialVersionUID = 1L;

	public BibleException(String message) {
		super(message);
	}
}
