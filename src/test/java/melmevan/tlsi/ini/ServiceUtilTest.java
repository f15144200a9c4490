/*
 * Checks how ServiceUtil picks a service URL and protocol from the section of the asked branch,
 * test or exploit, falling back to a given default. It also checks how nextUUID hands out
 * consecutive UUIDs from a sequence kept in a folder.
 */
package melmevan.tlsi.ini;

import static org.junit.Assert.*;

import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServiceUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds a service section by setting its public fields directly, with no ini file behind it.
	 */
	static SectionService service(String branch, String url, String protocol) {
		SectionService s = new SectionService();
		s.branch = branch;
		s.serviceURL = url;
		s.protocol = protocol;
		return s;
	}

	/** Job: the service URL and protocol of the test or production branch; the UUID sequence of the ini folder. */
	@Test
	public void urlByBranchAndUuidSequence() throws Exception {
		SectionService[] s = { service("exploit", "https://prod.local/adr", "TLSv1.2"), service("test", "https://test.local/adr", "") };
		assertEquals("https://test.local/adr", ServiceUtil.getFlux(true, "https://defaut", s));
		assertEquals("https://prod.local/adr", ServiceUtil.getFlux(false, "https://defaut", s));
		// With only the test section given and the production branch asked, no section matches and
		// the default URL comes back.
		assertEquals("https://defaut", ServiceUtil.getFlux(false, "https://defaut", s[1]));
		// The test section's protocol is empty, so the default "TLS" is expected instead.
		assertEquals("TLS", ServiceUtil.getProtocol(true, "TLS", s));
		UUID first = ServiceUtil.nextUUID(tmp.getRoot().getPath());
		UUID second = ServiceUtil.nextUUID(tmp.getRoot().getPath());
		// Two calls on one folder share the high 64 bits and differ by one in the low bits: if the
		// first ends in 5, the second ends in 6.
		assertEquals(first.getMostSignificantBits(), second.getMostSignificantBits());
		assertEquals(first.getLeastSignificantBits() + 1, second.getLeastSignificantBits());
	}
}
