package melmevan.tlsi.security.cert;

import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.FileException;
import melmevan.filemanager.TypeFile;
import melmevan.time.TimeManager;
import melmevan.tlsi.bc.wrapper.ASN1Util;
import melmevan.tlsi.security.constante.CertStoreErrorUtil;
import melmevan.tlsi.security.constante.ICertStoreErrorConstante;
import melmevan.tlsi.security.exception.CertificatCheckException;
import melmevan.tlsi.security.exception.CertificatProviderException;
import melmevan.util.ByteArray;
import melmevan.util.file.FileTool;

import com.sun.jndi.ldap.LdapCtx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

public class CheckCRL {
	
	/**
	 * Root folder for the crl/ subtree; saveCert also writes certificates directly under it.
	 */
	File certFolder;
		
	/**
	 * Télécharge la CRL de l'URL LDAP donnée en argument (sinon de la propriété checkcrl.ldap) dans
	 * &lt;checkcrl.folder&gt;/crl/test.crl (dossier courant par défaut).
	 */
	public static void main(String[] args) throws MalformedURLException, IOException, URISyntaxException, CertificatProviderException {
		// A single command-line argument overrides the checkcrl.ldap property, and the result is
		// always written to crl/test.crl.
		String ldap = System.getProperty("checkcrl.ldap", "ldap://localhost:389/cn=test classe-1,ou=test professionnel,o=test,c=fr?certificaterevocationlist;binary");
        if (args.length == 1 ){
                ldap = args[0];
        }
		CheckCRL check = new CheckCRL(new File(System.getProperty("checkcrl.folder", ".")));
		check.downloadLDAP(ldap, check.getCrlFile("test", false));
	}
	
	/**
	 * @param crlFolder l'adresse du dossier contenant les CRL
	 */
	public CheckCRL(File crlFolder) {
		this.certFolder = crlFolder;
		// An empty issuer makes getCrlFile return the crl/new/ directory itself, so mkdirs also
		// creates crl/ when needed.
		File fnew = getCrlFile("", true);
		if (!fnew.exists()) {
			fnew.mkdirs();
		}
	}
	
	private static URL buildURL(String url) throws MalformedURLException {
		// Only spaces are escaped, so an LDAP-style DN in an http URL, such as "cn=a b", becomes
		// "cn=a%20b".
		return new URL(url.replaceAll("[ ]", "%20"));
	}
	
	public void saveCert(ByteArray bytes, String cn) {
		try {
			// Writes to <folder>/<cn>.cer; a failure is only printed, and the caller is not told.
			FileTool.write(getCertFile(cn).getPath(), bytes);
		} catch (ExceptionMelmevan e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Utilitaire
	 * @param list la liste de certif.
	 * @param cas les fichiers pour les fichiers X509 contenant les certificats
	 */
	public static void loadCAs(List<X509Certificate> list, String... cas) {
		try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // The catches sit outside the loop, so a missing file or an unparsable certificate
            // stops the loading of every later path; certificates already added stay in the list.
            for (String ca : cas) {
                FileInputStream fin = new FileInputStream(ca);
                try {
                X509Certificate cert = (X509Certificate)cf.generateCertificate(fin);
                list.add(cert);
                } finally {
                try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
                }
            }
        } catch (CertificateException e) {
        	e.printStackTrace();
        } catch (FileNotFoundException e) {
        	e.printStackTrace();
		}
	}
		
	/**
	 * Contrôle le certificat. <li>
	 * Ce contrôle mets à jour la liste des CRL disponible au fur et à mesure de leur utilisation</li> 
	 * 
	 * @param cert
	 * @throws CertificatCheckException
	 */
	public void check(X509Certificate cert) throws CertificatCheckException {
		ArrayList<String> lstUrls = new ArrayList<String>();
        // Collected URLs are tried in their extracted order by the download loop below.
        ASN1Util.extractDistributionPoint(cert, lstUrls);
        String issuer = extractIssuer(cert);
        File crlFile = getCrlFile(issuer, false);
        boolean validCRL = false;
        X509CRL crl = null;
        Date d = TimeManager.getInstance().getCurrentDate();
        if (crlFile.exists()) {
        	try {
				crl = loadCRL(crlFile);
				// The list counts as valid only inside its update window; a load or parse failure
				// just leaves validCRL false, which triggers a download.
				validCRL = checkCRL(crl, d);
			} catch (FileException e) {
				e.printStackTrace();
			} catch (CertificatCheckException e) {
				e.printStackTrace();
			}
        }
        if (!validCRL) {
        	crl = null;
        	File crlNewFile = getCrlFile(issuer, true);
        	 for (String url : lstUrls) {
        		 // downloadCRL returns null on any failure, so the loop moves on to the next URL;
        		 // the first list that parses wins.
        		 if ((crl = downloadCRL(crlNewFile, url)) != null) {
        			 break;
        		 }
        	 }
        	 if (crl != null) {
        		 // téléchargement d'une CRL OK.
        		 validCRL = checkCRL(crl, d);
        		 // remplacement de la nouvelle
				try {
					// The current cache is copied to .old before it is overwritten, and only then
					// is the new/ copy deleted.
					FileTool.copyFile(crlFile, new File(crlFile.getPath() + ".old"));
					FileTool.copyFile(crlNewFile, crlFile);
					crlNewFile.delete();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	 }
        }
        // Revocation is reported only when a current list was obtained; when no list is usable,
        // the method returns normally.
        if (validCRL && crl != null && crl.isRevoked(cert)) {
        	X509CRLEntry crlEntry = crl.getRevokedCertificate(cert.getSerialNumber());
        	// The serial number is shown in hex (for example, 255 becomes "ff"), and the date is
        	// left empty when no entry is found.
        	String msg = "Numéro de série:" + cert.getSerialNumber().toString(16) 
        			+ " Date de révocation:" + (crlEntry == null ? "" : TimeManager.FORMAT_DATE.getTimeStamp(crlEntry.getRevocationDate())); 
        	throw CertStoreErrorUtil.genError(CertificatCheckException.class, ICertStoreErrorConstante._CERTIFICAT_CHECK_ERROR.class, ICertStoreErrorConstante._CERTIFICAT_CHECK_ERROR.CERTIFICAT_REVOQUE, msg, null);
        }
	}
	
	private String getCRLAttr() {
		return "certificateRevocationList;binary";
	}
	
	private static void closeContext(Context c) {
		if (c != null) {
			try {
				c.close();
			} catch (NamingException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void downloadLDAP(String ldapUrl, File crlFile) throws IOException, CertificatProviderException {
		Hashtable<String, Object> env = new Hashtable<String, Object>();
		   int idxAttr = ldapUrl.indexOf("?");
		   String attr = getCRLAttr();
           if (idxAttr > 0) {
        	   attr = ldapUrl.substring(idxAttr + 1);
        	   ldapUrl = ldapUrl.substring(0, idxAttr);
           }
           int idxsearch = ldapUrl.indexOf("/", ldapUrl.indexOf("//") + 2);
           String urlHost = ldapUrl.substring(0, idxsearch);
           String search = ldapUrl.substring(idxsearch + 1);
           env.put(Context.SECURITY_AUTHENTICATION, "simple"); 
           env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
           env.put(Context.PROVIDER_URL, urlHost);
           byte[] val = null;
           DirContext ctx = null;
           LdapCtx ldap = null;
           try {
                ctx = new InitialDirContext(env);
                // The looked-up entry is cast to the JNDI LDAP context class so that its own
                // attributes can be read with the empty name.
                Object ctxObject = ctx.lookup(search);
                ldap = (LdapCtx) ctxObject;
                Attributes avals = ldap.getAttributes("");
                Attribute aval = avals.get(attr);
                if (aval != null) {
                	val = (byte[])aval.get();
                }       
           } catch (NamingException e) {
           		e.printStackTrace();
        		// Any naming failure becomes a provider error that carries the default attribute
        		// name, even when the URL gave another one.
        		throw CertStoreErrorUtil.genError(CertificatProviderException.class, ICertStoreErrorConstante._CERTIFICAT_PROVIDER_ERROR.class, ICertStoreErrorConstante._CERTIFICAT_PROVIDER_ERROR.PROVIDER_PARAM, getCRLAttr(), e);
           } finally {
        	   // Both contexts are closed even after a failure; closeContext ignores the null left
        	   // by a failed lookup.
        	   closeContext(ldap);
        	   closeContext(ctx);
           }
           // A missing or empty attribute value is reported with the URL stripped of its attribute
           // part.
           if (val == null || val.length == 0) {
        		throw CertStoreErrorUtil.genError(CertificatProviderException.class, ICertStoreErrorConstante._CERTIFICAT_PROVIDER_ERROR.class, ICertStoreErrorConstante._CERTIFICAT_PROVIDER_ERROR.ADRESSE_CRL, ldapUrl, null);
           }
           FileOutputStream fos = null;
           try {
        	   // Overwrites any earlier file; the raw attribute bytes are stored as they are, and
        	   // loadCRL parses them later.
        	   fos = new FileOutputStream(crlFile);
        	   fos.write(val);
           } finally {
        	   if (fos != null) {
        		   try {
        			   fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	   }
           }
	}
	
	private X509CRL downloadCRL(File crlFile, String urlString) {
		URL url;
		try {
			if (urlString.startsWith("ldap://")) {
				downloadLDAP(urlString, crlFile);
			} else if (urlString.startsWith("http://")) {
				url = buildURL(urlString);
				downloadHTTP(url, crlFile);
			} else {
				return null;
			}
			// Parsing right after the download lets check treat an unreadable response like a
			// failed download.
			return loadCRL(crlFile);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (FileException e) {
			e.printStackTrace();
		} catch (CertificatCheckException e) {
			e.printStackTrace();
		} catch (CertificatProviderException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private File getCrlFile(String issuer, boolean newFile) {
		// For example, issuer "CA1" gives crl/CA1.crl, or crl/new/CA1.crl for a download; an empty
		// issuer gives the directory itself.
		return new File(certFolder, "crl/" + (newFile ? "new/" : "") + (issuer.isEmpty() ? "" : issuer + ".crl"));
	}
	
	private File getCertFile(String cn) {
		return new File(certFolder, cn + ".cer");
	}
	
	private static int BUFFER_SIZE = 4096;
	/**
	 * Copies the response body to the file in BUFFER_SIZE chunks; a failure to connect is thrown
	 * before the output file is opened.
	 */
	private void downloadHTTP(URL url, File file) throws IOException  {
		byte buf[] = new byte[BUFFER_SIZE];
        long totRead = 0;
        int read = -1;
        URLConnection con = url.openConnection();
        InputStream is = con.getInputStream();
        FileOutputStream fos = null;
        try {
        	fos = new FileOutputStream(file);
        	while ((read = is.read(buf)) != -1) {
        		fos.write(buf, 0, read);
        		totRead += read;
        	}
        } finally {
        	if (fos != null) {
        		try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        	try {
        		is.close();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }
	}
	
	private X509CRL loadCRL(File crlFile) throws FileException, CertificatCheckException {
		FileInputStream fin = null;
		 try {
		        // Maps failures to distinct errors: no X.509 factory gives CERTIFICAT_PARAM, a
		        // missing file gives FileException, and unparsable bytes give CRL_INVALIDE. The
		        // stream is closed in every case.
		        CertificateFactory cf = CertificateFactory.getInstance("X.509");
		        fin = new FileInputStream(crlFile);
		        return (X509CRL)cf.generateCRL(fin);
		    } catch (CertificateException e) {
		    	e.printStackTrace();
				throw CertStoreErrorUtil.genError(CertificatCheckException.class
						, ICertStoreErrorConstante._CERTIFICAT_CHECK_ERROR.class
						, ICertStoreErrorConstante._CERTIFICAT_CHECK_ERROR.CERTIFICAT_PARAM
						, crlFile.getPath()
						, e);
		    } catch (FileNotFoundException e) {
		    	e.printStackTrace();
				throw new FileException("Fichier CRL non trouvé :" + crlFile.getPath(), e, TypeFile.AUTRE);
			} catch (CRLException e) {
		    	e.printStackTrace();
				throw CertStoreErrorUtil.genError(CertificatCheckException.class
						, ICertStoreErrorConstante._CERTIFICAT_CHECK_ERROR.class
						, ICertStoreErrorConstante._CERTIFICAT_CHECK_ERROR.CRL_INVALIDE
						, crlFile.getPath()
						, e);
			} finally {
				if (fin != null) {
					try {
						fin.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
	}
	
	/**
	 * Vérifie l'intervalle d'utilisation d'une CRL
	 * @param crl
	 * @param d
	 * @return vrai si à jour
	 */
	public static boolean checkCRL(X509CRL crl, Date d) {
		// Both bounds are strict: with thisUpdate on day 1 and nextUpdate on day 8, a date exactly
		// on day 1 or day 8 is rejected. A list with no nextUpdate never expires.
		if (crl != null && (d.after(crl.getThisUpdate()) && (crl.getNextUpdate() == null || d.before(crl.getNextUpdate())))){
			return true;
		}
		return false;
	}
	
	private static String extractIssuer(X509Certificate cert) {
		// The issuer's CN names the cache file, so issuers that share a CN share one file.
		return extractFromSubject(cert.getIssuerDN().getName());
	}
	
	private static String extractFromSubject(String distinguishedName) {
		String type = "CN";
		try {
			LdapName ldap = new LdapName(distinguishedName);
			// LdapName lists RDNs from the rightmost one, so the first CN met in that order is
			// returned. The result is "" when no CN is found or the name cannot be parsed.
			for( Rdn rdn : ldap.getRdns() ) {
				if (type.equalsIgnoreCase(rdn.getType())) {
					return (String) rdn.getValue();
				}
			}
		} catch (InvalidNameException e) {
			e.printStackTrace();
		}
		return "";
	}
	
}
