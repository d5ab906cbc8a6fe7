package com.zs.multiversionsbible;

/**
 * An error that the reader is asked about before it is reported.
 */
public class BibleConfirmException extends BibleException {
	private static final long serialVersionUID = 1L;

	public BibleConfirmException(String message) {
		super(message);
	}
}
