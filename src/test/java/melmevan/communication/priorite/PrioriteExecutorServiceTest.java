/*
 * Checks that a NullPointerException raised by the callback's internalGet is reported as the
 * request's own failure. executeCoupleTimeOut must throw a ProtocoleException whose cause is that
 * exception. The two counters show internalGet ran once and call never ran.
 */
package melmevan.communication.priorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ProtocoleException;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class PrioriteExecutorServiceTest {

	/** Une NullPointerException dans la requête est son erreur : la requête ne repart pas par call(). */
	@Test(timeout = 10000)
	public void nullPointerNotRunTwice() throws Exception {
		AtomicInteger gets = new AtomicInteger(), calls = new AtomicInteger();
		PrioriteExecutorService<String, String> s = new PrioriteExecutorService<String, String>() {
			@Override
			public void executeService(int wait, int timeBetween) throws ExceptionMelmevan {
				// Forwards the two values that executeCoupleTimeOut passes in to executeWait.
				executeWait(wait, timeBetween);
			}

			@Override
			public String call(PriorityCouple<String, String> in, Priority priority) {
				calls.incrementAndGet();
				return "call";
			}

			@Override
			public IPriorityCallBack<String, String> getCallBack() {
				return new IPriorityCallBack<String, String>() {
					public String internalGet(String in) {
						gets.incrementAndGet();
						throw new NullPointerException();
					}

					public void internalStop() {
					}
				};
			}
		};
		try {
			s.executeCoupleTimeOut("x", PrioriteExecutorService.Priority.HIGH, 2000, 0);
			fail();
		} catch (ProtocoleException e) {
			assertTrue(e.getCause() instanceof NullPointerException);
		}
		// One internalGet and no call means the failed request was not retried through call.
		assertEquals(1, gets.get());
		assertEquals(0, calls.get());
	}
}
