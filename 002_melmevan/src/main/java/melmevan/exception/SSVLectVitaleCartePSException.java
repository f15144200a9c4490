package melmevan.exception;

import melmevan.filemanager.log.info.LogInfo;

/**
 * Erreur carte PS ignoree lors d'une lecture de carte Vitale : conservee comme avertissement.
 */
public class SSVLectVitaleCartePSException extends ExceptionSSV {

	private static final long serialVersionUID = 1L;

	public SSVLectVitaleCartePSException(String message, int code, Throwable cause) {
		super(message, cause, code);
	}

	@Override
	public LogInfo createLogInfo() {
		LogInfo li = super.createLogInfo();
		li.setNature(LogInfo.Nature.WARNING);
		return li;
	}
}
