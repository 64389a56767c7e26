package app.support.dialog;

/**
 * Исключение, несущее код статуса ошибки.
 */
public final class StatusException extends Exception {
	
	/**
	 * Код статуса, связанный с исключением.
	 */
	public final int code;

	/**
	 * No message is passed on, so getMessage returns null. Read code instead.
	 */
	public StatusException(int statusCode) {
		this.code = statusCode;
	}
}
