/*
 * Adds two constructors to RequestResult: one sets the code and message, and the other leaves both
 * unset.
 */
package app.music.request;

import app.model2.RequestResult;

public class KeyedRequest<T> extends RequestResult<T> {

	public KeyedRequest(int code, String message) {
		super();
		this.setCode(code);
		this.setMessage(message);
	}

	public KeyedRequest() {
		super();
	}

}
