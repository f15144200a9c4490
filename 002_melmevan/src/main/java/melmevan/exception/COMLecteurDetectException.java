package melmevan.exception;

import melmevan.filemanager.annotation.ErrorCategory;

@ErrorCategory(5)
public class COMLecteurDetectException extends ExceptionMelmevan {

	private static final long serialVersionUID = 5104336695051108420L;

	public COMLecteurDetectException(String message, Throwable cause) {
		// The third ExceptionMelmevan argument is always 0 for this exception type.
		super(message, cause, 0);
	}

}
