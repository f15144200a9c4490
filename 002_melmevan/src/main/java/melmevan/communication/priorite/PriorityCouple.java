package melmevan.communication.priorite;

import java.util.concurrent.Semaphore;

/**
 * Une requête et sa réponse (ou son erreur). Le demandeur attend par P() que le thread du service
 * libère le couple par V().
 *
 * @param <T> la requête
 * @param <U> la réponse
 */
public class PriorityCouple<T, U> {
	private final T source;
	private volatile U value;
	private volatile Throwable exception;
	private final Semaphore semaphore = new Semaphore(0);

	public PriorityCouple(T source, U value) {
		this.source = source;
		this.value = value;
	}

	public T getSource() {
		return source;
	}

	public U getValue() {
		return value;
	}

	public void setValue(U value) {
		this.value = value;
	}

	public Throwable getException() {
		return exception;
	}

	public void setException(Throwable exception) {
		this.exception = exception;
	}

	/** Relance l'erreur du traitement, s'il y en a une. */
	public void throwException() throws Throwable {
		if (exception != null)
			throw exception;
	}

	/**
	 * Relance l'erreur du traitement si elle est du type demandé, ou si elle n'est pas vérifiée.
	 */
	public <E extends Throwable> void throwException(Class<E> type) throws E {
		if (type.isInstance(exception))
			throw type.cast(exception);
		if (exception instanceof RuntimeException)
			throw (RuntimeException) exception;
		if (exception instanceof Error)
			throw (Error) exception;
	}

	/** Attend la libération du couple. */
	public void P() {
		semaphore.acquireUninterruptibly();
	}

	/** Libère le couple. */
	public void V() {
		semaphore.release();
	}
}
