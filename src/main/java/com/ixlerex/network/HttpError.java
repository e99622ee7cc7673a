/*
 * Immutable error value that carries a category code, a readable description and an optional
 * underlying Throwable. The two-argument constructor leaves the cause null, and toString prints
 * all three fields.
 */
package com.ixlerex.network;

public class HttpError {

	private final HttpErrorCode code;
	private final String description;
	private final Throwable cause;

	public HttpError(final HttpErrorCode code, final String description, final Throwable cause) {
		this.code = code;
		this.description = description;
		this.cause = cause;
	}

	public HttpError(final HttpErrorCode code, final String description) {
		this(code, description, null);
	}

	public HttpErrorCode getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public Throwable getCause() {
		return cause;
	}

	@Override
	public String toString() {
		return "HttpError [code=" + code + ", description=" + description + ", cause=" + cause + "]";
	}

}
