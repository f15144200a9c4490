/*
 * Static helpers that pick settings for the test or the non-test branch out of INI-bound sections.
 * getPrefix turns the flag into the branch name "test" or "exploit". getFlux, getProtocol and
 * getRetourService each scan the given SectionService entries for that branch and keep the value
 * of the last match. buildCAChain does the same for certificate-chain sections, but takes its
 * branch from MyProperties.getPropertyCNDA(). nextUUID asks UUIDManager for a UUID using the
 * uuidgen file in the INI folder.
 */
package melmevan.tlsi.ini;

import melmevan.core.property.MyProperties;
import melmevan.exception.ExceptionMelmevan;
import melmevan.tlsi.security.ICertChainProvider;
import melmevan.tlsi.security.LocalAuthorityChainProvider;
import melmevan.tlsi.security.ini.SectionProvider;
import melmevan.tlsi.time.UUIDManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ServiceUtil {
	public static UUID nextUUID(String folderIni) throws ExceptionMelmevan {
		File fileUUID = new File(folderIni, "uuidgen");
		return UUIDManager.getInstance().nextUUID(fileUUID.getPath(), 1);
	}

	public static String getPrefix(boolean test) {
		return test ? "test" : "exploit";
	}

	public static String getFlux(boolean fluxtest, String defURL,
			SectionService... services) {
		String serviceURL = "";
		// A later section overrides an earlier one with the same branch: two "test" sections with
		// URLs A then B give B. A section whose branch is null makes equals throw
		// NullPointerException.
		for (SectionService sectionService : services) {
			
			if (sectionService.getBranch().equals(getPrefix(fluxtest))) {
				serviceURL = sectionService.getServiceURL();
			}
		}

		// No match, or a match with an empty URL, yields defURL. A matching section whose
		// serviceURL is null makes isEmpty throw NullPointerException.
		return serviceURL.isEmpty() ? defURL : serviceURL;
	}

	public static String getProtocol(boolean fluxtest, String defProtocol,
			SectionService... services) {
		String protocol = "";
		for (SectionService sectionService : services) {
			
			if (sectionService.getBranch().equals(getPrefix(fluxtest))) {
				protocol = sectionService.getProtocol();
			}
		}

		// The same fallback rule as getFlux applies: an empty or absent protocol gives
		// defProtocol.
		return protocol.isEmpty() ? defProtocol : protocol;
	}
	
	public static boolean getRetourService(boolean fluxtest,
			SectionService... services) {
		// Stays false when no section matches the branch, whatever DefaultValue the field carries.
		boolean retourService = false; 
		
		for (SectionService sectionService : services) {
			
			if (sectionService.getBranch().equals(getPrefix(fluxtest))) {
				retourService = sectionService.isRetourService();
			}
		}

		return retourService;
	}
	public static List<ICertChainProvider> buildCAChain(String folderIni,String destinataire,SectionProvider... providers ){
		List<ICertChainProvider> lstProvider = new ArrayList<ICertChainProvider>();
		// The branch comes from a global property and not from a parameter, so callers cannot
		// choose it here.
		String branch = getPrefix(MyProperties.getPropertyCNDA());
		for (SectionProvider sectionProvider : providers) {
			
			// Sections match on the exact, case-sensitive destinataire. Each chain of a matching
			// section whose branch equals the prefix adds one provider, in input order.
			if (sectionProvider.getDestinataire().equals(destinataire)){
				for (SectionProvider.Chain chain : sectionProvider.getLstChain()) {
					if (chain.getBranch().equals(branch))
					lstProvider.add(
							new LocalAuthorityChainProvider(
									sectionProvider, 
									chain).setFolderIni(folderIni));
				}
			}
		}
		
		// The list is empty when nothing matches; it is never null.
		return lstProvider;
	}
}
