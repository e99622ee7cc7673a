package com.lanvenix.http;

/**
 * Immutable description of a failed request; every field may be null.
 */
public class HttpError {

	private final HttpErrorCode code;
	private final String description;
	private final Throwable cause;
	
	
	/**
	 * 
	 * @param code a known error code
	 * @param description a description of the error condition
	 * @param cause a reference to the underlying thrown exception
	 */
	public HttpError(HttpErrorCode code, String description, Throwable cause) {
		super();
		this.code = code;
		this.description = description;
		this.cause = cause;
	}
	
	/**
	 * 
	 * Constructor for convenience, without a cause
	 * @param code a known error code
	 * @param description a description of the error condition
	 */
	public HttpError(HttpErrorCode code, String description) {
		// Delegates with a null cause, so getCause returns null for errors made this way.
		this(code, description,null);
	}

	/**
	 * @return the code
	 */
	public HttpErrorCode getCode() {
		return code;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the cause
	 */
	public Throwable getCause() {
		return cause;
	}

	@Override
	public String toString() {
		return "HttpError [code=" + code + ", description=" + description
				+ ", cause=" + cause + "]";
	}
	
	
	
}
