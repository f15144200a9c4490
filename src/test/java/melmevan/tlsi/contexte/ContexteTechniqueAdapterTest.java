/*
 * Checks the LPS technical context adapter. The subject NameID comes from a set UUID, and the
 * emitter is built from an IDPS card group, then replaced by the subject NameID of a parsed
 * assertion. The creation time is in UTC. The assertion helper builds a minimal SAML assertion
 * with a chosen IssueInstant, so the freshness window of isValid can be probed.
 */
package melmevan.tlsi.contexte;

import static org.junit.Assert.*;

import melmevan.tlsi.assertion.AssertionDocument;
import melmevan.util.ByteArray;
import melmevan.util.GroupData;

import java.time.Instant;
import java.util.UUID;

import org.junit.Test;

public class ContexteTechniqueAdapterTest {

	/**
	 * Builds a minimal SAML 2.0 assertion whose IssueInstant is Instant.toString of issued, an
	 * ISO-8601 UTC form, with a fixed issuer and subject NameID.
	 */
	static AssertionDocument assertion(Instant issued) throws Exception {
		AssertionDocument doc = new AssertionDocument();
		doc.parse(new ByteArray("<saml:Assertion xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\" ID=\"_1\" IssueInstant=\""
				+ issued + "\"><saml:Issuer>CN=PS</saml:Issuer><saml:Subject>"
				+ "<saml:NameID>899700593</saml:NameID></saml:Subject></saml:Assertion>"));
		return doc;
	}

	/** Job: the LPS context gives the id, the emitter (from the card group or a returned assertion) and the UTC time. */
	@Test
	public void idEmitterAndUtcTime() throws Exception {
		ContexteTechniqueAdapter ctx = new ContexteTechniqueAdapter();
		UUID id = UUID.randomUUID();
		ctx.setUUID(id);
		assertEquals(id.toString(), ctx.getSubjectNameID());
		GroupData idps = new GroupData(1, "IDPS", null);
		idps.add("TypeCPS", "0");
		idps.add("TypeIDNat", "8");
		idps.add("NumIDNat", "12345");
		// The expected emitter is TypeIDNat followed by NumIDNat: "8" + "12345" gives "812345",
		// and TypeCPS does not appear in it.
		assertEquals("812345", ctx.genEmetteur(idps));
		// Truncated down to whole seconds, so the check below still holds if the creation time
		// carries no milliseconds.
		long before = System.currentTimeMillis() / 1000 * 1000;
		ctx.genDateCreation();
		assertEquals(0, ctx.getTemps().getTimezone());
		assertTrue(ctx.getTemps().toXMLFormat().endsWith("Z"));
		assertTrue(ctx.getTemps().toGregorianCalendar().getTimeInMillis() >= before);
		AssertionDocument doc = assertion(Instant.now().minusSeconds(60));
		ctx.parse(doc);
		assertEquals("899700593", ctx.getEmetteur());
		assertTrue(doc.isValid());
		// An assertion issued 60 seconds ago passes isValid, while one issued 30 minutes ago is
		// expected to fail it.
		assertFalse(assertion(Instant.now().minusSeconds(30 * 60)).isValid());
	}
}
