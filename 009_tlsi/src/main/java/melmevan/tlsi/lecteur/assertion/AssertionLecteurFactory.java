/*
 * Keeps one cached smart-card assertion (CPS or Vitale, chosen by the type) for a reader, fetched
 * through an IAssertionLecteur delegate and also written as an XML file under
 * folderAssertion/service. The factory holds the cached result, the converted card data and the
 * last card read; every MajAssertionLecteur it creates reads and replaces that same state. Public
 * maj/creer methods decide from the cache's presence, age, card identity and auth mode whether to
 * call the delegate again, and each call goes through createInternalAssertion, then
 * extractAssertion, then internalExtractAssertion, which refreshes both cache and file.
 * setFolderAssertion and setDureeDeVie must be called before use, since file paths and expiry
 * depend on them.
 */
package melmevan.tlsi.lecteur.assertion;

import melmevan.constant.IINS.INS_WS;
import melmevan.core.Console;
import melmevan.core.property.MyProperties;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.SegmentException;
import melmevan.filemanager.log.info.LogInfo;
import melmevan.table.ILigne;
import melmevan.table.Table;
import melmevan.table.util.DiffTable;
import melmevan.time.TimeManager;
import melmevan.tlsi.assertion.ExtractCPS;
import melmevan.tlsi.constante.ITLSIErrorConstante._ASSERTION_ERROR;
import melmevan.tlsi.constante.ITlsiConstante.ASSERTION_TYPE;
import melmevan.tlsi.constante.ITlsiConstante.TLSI_SERVICE;
import melmevan.tlsi.constante.TLSIErrorUtil;
import melmevan.tlsi.exception.CompatibiliteException;
import melmevan.util.ADRUtil;
import melmevan.util.AssertionUtil;
import melmevan.util.ByteArray;
import melmevan.util.EnumUtil;
import melmevan.util.GroupData;
import melmevan.util.GroupDataUtil;
import melmevan.util.ListGroupData;
import melmevan.util.SSVUtil;
import melmevan.util.StringUtils;
import melmevan.util.file.FileTool;
import melmevan.util.ins.INSUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class AssertionLecteurFactory {

	TLSI_SERVICE service;

	/**
	 * Filled by the constructor with the reader number so files from several readers do not
	 * collide, e.g. nblec 2 gives "2_".
	 */
	String prefix = "";
	String versionService;
	ASSERTION_TYPE type;
	/**
	 * Lifetime in milliseconds; left at 0, checkDateValide never succeeds, so every cached
	 * assertion counts as expired.
	 */
	long dureeDeVie;
	String folderAssertion;

	AssertionLecteurResultat assertionResultat; // Ps ou Vitale suivant mode
	AssertionLecteurResultat assertionPS; // uniquement en mode vitale

	/**
	 * Built from the records that are neither assertions nor errors; deleteAssertionData resets
	 * it.
	 */
	ListGroupData lstCarte; // data de carte : viatle uniquement
	/**
	 * Last card read compared by checkRequeteADR and checkRequeteINS1; unlike lstCarte it is kept
	 * when a new assertion replaces the cached one and is cleared only by deleteAssertion or a
	 * failed extraction.
	 */
	ListGroupData lastLec;

	public AssertionLecteurFactory(TLSI_SERVICE service, String versionService, ASSERTION_TYPE type, int nblec) {
		this.type = type;
		this.service = service;
		this.versionService = versionService;
		prefix = nblec + "_";
	}

	public TLSI_SERVICE getService() {
		return service;
	}

	public String getVersionService() {
		return versionService;
	}

	public ASSERTION_TYPE getType() {
		return type;
	}

	public void setFolderAssertion(String path) {
		folderAssertion = path;
	}

	public void setDureeDeVie(long delaims) {
		dureeDeVie = delaims;
	}

	/**
	 * Non-static, so every instance works on the enclosing factory's cached assertion and files
	 * rather than on its own copy.
	 */
	public class MajAssertionLecteur {

		IAssertionLecteur delegateLecteur;

		MajAssertionLecteur(IAssertionLecteur delegateLecteur) {
			this.delegateLecteur = delegateLecteur;
		}

		public AssertionLecteurFactory getAssertionFactory() {
			return AssertionLecteurFactory.this;
		}

		/**
		 * Returns null and drops the cache when the delegate reports a card error; otherwise
		 * refreshes with action "U" only when the cache is missing, expired or belongs to another
		 * card.
		 */
		public AssertionLecteurResultat majAssertion(String codeCPS, ArrayList<ByteArray> lstError)
				throws ExceptionMelmevan {

			// verification de l'abscence de la carte
			LogInfo li = delegateLecteur.extractErrorCarte();
			if (li != null) {
				// info type erreur carte
				deleteAssertion();
				return null;// carte absente
			}

			String cn = "";
			String modeAuth = "";

			if (!checkExists() || !checkDateValide() || !checkID(codeCPS)) {
				// reappel
				createInternalAssertion(codeCPS, "U", cn, modeAuth, null, false,
						lstError);
			}

			return assertionResultat;
		}

		/**
		 * Only acts in Vitale mode and returns null otherwise; a card error drops the cache only
		 * when beneficiary data is also absent, and a change of auth mode forces a refresh too.
		 */
		public AssertionLecteurResultat majAssertionSansCPS(String codeCPS, String cn, String modeAuth,
				ArrayList<ByteArray> lstError) throws ExceptionMelmevan {

			if (isModeVitale()) {
				// verification de l'abscence de la carte
				LogInfo li = delegateLecteur.extractErrorCarte();
				if (li != null) {
					boolean beneAbsent = delegateLecteur.donneesAbsenteVitale();
					if (beneAbsent) {
						// info type erreur carte
						deleteAssertion();
						return null;// carte absente
					}
				}

				if (!checkExists() || !checkDateValide() || !checkID(codeCPS) || !checkModeAuth(modeAuth)) {
					// recontacter vitale
					return createInternalAssertion(codeCPS, "U", cn, modeAuth, null,
							false, lstError); // TODO ok user choice par defaut?
				}
				return assertionResultat;
			}
			return null;
		}

		/**
		 * Ignores codeCPS: always requests with an empty code, action "F" and no certificate
		 * extractor.
		 */
		public AssertionLecteurResultat majAssertionCertificat(String codeCPS, ArrayList<ByteArray> lstError)
				throws ExceptionMelmevan {
			return createInternalAssertion("", "F", "", "", null, // pas de certificat CPS
					false, lstError);
		}

		/**
		 * Three paths: no cache means a first creation, an expired cache means a full "F" request,
		 * and a valid cache means a silent "C" request followed by checks that the CPS is still
		 * present and coherent. Errors are collected in lstError, and some cases replace the whole
		 * list with a single error.
		 */
		public AssertionLecteurResultat creerAssertion(String codeCPS, ExtractCPS extractCPS,
				ArrayList<ByteArray> lstError, MajAssertionLecteur factoryPS) throws ExceptionMelmevan {

			AssertionLecteurResultat resultat = null;

			String cn = "";
			String modeAuth = "";

			// creation naive
			if (!checkExists()) {
				// CPS mode without a PIN: a trial creation uses its own error list so that any
				// failure, including a caught exception leaving resultat null, is reported only as
				// SAISIE_PIN_NECESSAIRE.
				if (codeCPS.isEmpty() && !isModeVitale()) { // CPS

					// test d'une simple creation
					ArrayList<ByteArray> lstError2 = new ArrayList<>();
					try {
						resultat = createInternalAssertion("", "F", cn,
								modeAuth, extractCPS, true, lstError2);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (resultat == null || !resultat.hasAssertionData() || !lstError2.isEmpty()) {
						lstError.add(TLSIErrorUtil
								.createAssertionException(_ASSERTION_ERROR.SAISIE_PIN_NECESSAIRE, "", null)
								.createLogInfo().writeRemoteLog());
					}

				} else {
					// 1er lancement
					resultat = createInternalAssertion(codeCPS, "F", cn,
							modeAuth, extractCPS, true, lstError);
				}

				// changement de CPS
				boolean errChangCarte = MyProperties.getPropertyCNDA();
				// The CNDA property turns on the card-change check, done only for CPS, where a
				// failed delegate session check drops the new cache and reports CPS_INCOHERENTE.
				if (checkExists() && errChangCarte && type == ASSERTION_TYPE.CPS) {
					boolean checkIdentite = delegateLecteur.checkSessionCPS();
					if (!checkIdentite) {

						deleteAssertionData();
						lstError.add(TLSIErrorUtil.createAssertionException(_ASSERTION_ERROR.CPS_INCOHERENTE, "", null)
								.createLogInfo().writeRemoteLog());
					}
				}

				return resultat;
			}

			if (!checkDateValide()) {
				// reappel
				resultat = createInternalAssertion(codeCPS, "F", cn,
						modeAuth, extractCPS, true, lstError);
			} else {

				// changement de CPS
				boolean errChangCarte = MyProperties.getPropertyCNDA();
				String oldID = getNameID();

				// continuer ou retirer la CPS, appel silencieux et verification de
				// l'assertion CPS associée.
				ArrayList<ByteArray> lstError2 = new ArrayList<>();
				// Always empty, so the pin2.isEmpty() condition further down always holds and the
				// withdrawal check depends only on facPS being non-null.
				String pin2 = ""; // pas de pin en mode silencieux.
				boolean flagCPSRetiree = false;
				// In Vitale mode the silent request's errors go straight to lstError; in CPS mode
				// they are kept apart in lstError2 and only the delegate's certificate errors
				// reach lstError.
				if (isModeVitale()) {
					resultat = createInternalAssertion(pin2, "C", cn,
							modeAuth, extractCPS, false, lstError);
				} else {
					resultat = createInternalAssertion(pin2, "C", cn,
							modeAuth, extractCPS, false, lstError2);
					delegateLecteur.addErrorCertificatCPS(lstError);

				}

				// verifier que l'assertion CPS n'a pas changé de CPS
				MajAssertionLecteur facPS = isModeVitale() ? factoryPS : this;

				// A withdrawal error in the silent errors marks the CPS as removed; otherwise an
				// issuer differing from the PS cache's name drops this assertion.
				if (facPS != null && pin2.isEmpty() && !facPS.checkAssertionValide(isModeVitale() ? lstError : lstError2)) {
					// CPS retiree, assertion associée à supprimer
					flagCPSRetiree = true;
				} else if (facPS != null && !checkIssuer(facPS)) {
					// assertion non prioritaire
					deleteAssertionData();
				}

				// Cache gone after the silent request: Vitale retries with "U"; CPS retries with
				// "F" only when a PIN was given, else forwards the silent errors or asks for a
				// PIN.
				if (!checkExists()) {

					if (isModeVitale()) {
						resultat = createInternalAssertion(codeCPS, "U", cn, modeAuth,
								extractCPS, false, lstError);
					} else {
						if (!codeCPS.isEmpty()) {
							resultat = createInternalAssertion(codeCPS, "F",
									cn, modeAuth, extractCPS, false, lstError);
						} else if (!lstError2.isEmpty()) {

							lstError.addAll(lstError2);
						} else {
							lstError.add(TLSIErrorUtil
									.createAssertionException(_ASSERTION_ERROR.SAISIE_PIN_NECESSAIRE, "", null)
									.createLogInfo().writeRemoteLog());
						}
					}

					// A removed CPS outranks every other error, so the list is emptied before
					// CPS_RETIREE is added.
					if (flagCPSRetiree) {
						lstError.clear();
						lstError.add(TLSIErrorUtil.createAssertionException(_ASSERTION_ERROR.CPS_RETIREE, "", null)
								.createLogInfo().writeRemoteLog());
					}

					return resultat;
				}

				// The cache survived but the CPS was removed: the PS binding's cache is dropped as
				// well. facPS cannot be null here because the flag is set only when it is
				// non-null.
				if (flagCPSRetiree) {
					facPS.deleteAssertionData();
					lstError2.clear();
					lstError.clear();
					lstError.add(TLSIErrorUtil.createAssertionException(_ASSERTION_ERROR.CPS_RETIREE, "", null)
							.createLogInfo().writeRemoteLog());
				}

				if (!errChangCarte) {
					return resultat;
				}

				boolean checkIdentite = getNameID().equals(oldID);
				// For CPS the delegate's session check decides the identity; on failure the cache
				// is dropped and the errors are replaced by CPS_INCOHERENTE.
				if (type == ASSERTION_TYPE.CPS) {
					checkIdentite = delegateLecteur.checkSessionCPS();
					if (!checkIdentite) {
						deleteAssertionData();
						lstError.clear();
						lstError.add(TLSIErrorUtil.createAssertionException(_ASSERTION_ERROR.CPS_INCOHERENTE, "", null)
								.createLogInfo().writeRemoteLog());
					}
				}
			}

			return resultat;
		}

		// all other case
		public AssertionLecteurResultat creerAssertionSansCPS(String codeCPS, String cn, String mode_auth,
				ArrayList<ByteArray> lstError) throws ExceptionMelmevan {
			AssertionLecteurResultat resultat = null;

			if (isModeVitale()) {
				// creation naive
				if (!checkExists()) {
					resultat = createInternalAssertion(codeCPS, "F", cn,
							mode_auth, null, true, lstError);
				}

				if (checkDateValide() && checkModeAuth(mode_auth)) {
					// changement de carte
					boolean errChangCarte = MyProperties.getPropertyCNDA();
					String oldID = getNameID();
					ArrayList<ByteArray> lstError2 = new ArrayList<>();
					String pin2 = ""; // pas de pin en mode silencieux.
					if (isModeVitale()) {
						resultat = createInternalAssertion(pin2, "C", cn,
								mode_auth, null, false, lstError);
					}

					if (!checkExists()) {

						if (isModeVitale()) {
							resultat = createInternalAssertion(codeCPS, "U", cn,
									mode_auth, null, false, lstError);
						}

						return resultat;// reappel
					}

					if (!errChangCarte) {
						return resultat;
					}

					if (errChangCarte) {
						boolean checkIdentite = getNameID().equals(oldID);
						// Same object as resultat, because createInternalAssertion always returns
						// the shared cache.
						return assertionResultat;
					}
				} else {
					resultat = createInternalAssertion(codeCPS, "F", cn,
							mode_auth, null, true, lstError);
				}

			}
			return resultat;
		}

		/**
		 * Dispatches on the type: Vitale requests also carry the current timestamp and addCarte.
		 * The action code is passed to the delegate unchanged. The return value is the shared
		 * cache after extraction, not the raw parsed result.
		 */
		private AssertionLecteurResultat createInternalAssertion(String codePS, String action, String cn,
				String mode_auth, ExtractCPS extractCPS, boolean addCarte, ArrayList<ByteArray> lstError)
				throws ExceptionMelmevan {

			ArrayList<ByteArray> lstAssert = null;
			switch (type) {
			case CPS:
				lstAssert = delegateLecteur.callAssertionPS(codePS, action);
				break;
			case VITALE:
				String dateConsultation = TimeManager.FORMAT_DATE.currentTimeStamp();
				lstAssert = delegateLecteur.callAssertionVitale(codePS, dateConsultation, action, cn, addCarte);
				break;
			default:
				break;
			}

			return internalExtractAssertion(cn, mode_auth, extractCPS, lstError, lstAssert);
		}

		/**
		 * A parsed result carrying data replaces the cache and its file. A result with only a name
		 * that matches the cache reloads the data from the file. Anything else counts as failure:
		 * the cache and lastLec are cleared and the delegate adds its return errors.
		 */
		private AssertionLecteurResultat internalExtractAssertion(String cn, String mode_auth, ExtractCPS extractCPS,
				ArrayList<ByteArray> lstError, ArrayList<ByteArray> lstAssert) throws ExceptionMelmevan {

			AssertionLecteurResultat resultat;

			ArrayList<ByteArray> retCarte = new ArrayList<>();
			resultat = extractAssertion(lstAssert, cn, mode_auth, retCarte, lstError);

			if (resultat != null) {
				if (resultat.hasAssertionData()) {

					// Must run before the assignment below: it deletes the file named after the
					// current cache and nulls it, so reversing the order would delete the new
					// file.
					deleteAssertionData(); // suppression de l'ancien
					saveAssertion(resultat);
					assertionResultat = resultat;
					delegateLecteur.extractCertificatCPS(extractCPS, resultat.getAssertion(), lstError);

				} else if (resultat.checkCn(assertionResultat)) {
					loadAssertionData(assertionResultat);// memory
					delegateLecteur.addErrorCertificatCPS(extractCPS, lstError);
				} else {
					// cas d'une assertion générique
					resultat = null;
				}
			}

			if (resultat == null) {
				lastLec = null;
				deleteAssertionData();
				delegateLecteur.checkErrorRetourAssertion(extractCPS, lstError);

			}

			// Done after any deletion above, because deleteAssertionData resets lstCarte; card
			// data is kept even when no assertion was found.
			if (retCarte.size() > 0) {
				lstCarte = new SSVUtil().conversion(retCarte);
				lastLec = lstCarte;
			}

			return assertionResultat;
		}

		public void deleteAssertion() throws ExceptionMelmevan {
			// suppression de l'assertion
			lastLec = null;
			deleteAssertionData();
		}

		/**
		 * The file is deleted only when a cache exists, since its path is derived from the cached
		 * name and timestamp; the delegate's certificate errors are cleared in every case.
		 */
		private void deleteAssertionData() throws ExceptionMelmevan {
			if (checkExists()) {
				FileTool.delete(getPath(assertionResultat));
			}
			lstCarte = null;
			assertionResultat = null;
			delegateLecteur.deleteErrorCertificatCPS();
		}

		private boolean checkExists() {
			if (assertionResultat != null) {
				return true;
			}
			return false;
		}

		/**
		 * Valid only when the age is strictly between 0 and dureeDeVie. For example, with
		 * dureeDeVie 600000, an assertion created 300000 ms ago is valid, while one dated in the
		 * future (negative age) is not.
		 */
		private boolean checkDateValide() {
			if (getDateCreation() == null) {
				return false;
			}

			long delai = new Date().getTime() - getDateCreation().getTime();// en ms
			if (delai > 0 && delai < dureeDeVie) {
				return true;
			}
			return false;
		}

		/**
		 * Returns false whenever the delegate reports no card data, which forces a new request.
		 */
		private boolean checkID(String codeCPS) throws ExceptionMelmevan {
			if (delegateLecteur.donneesAbsenteCarte()) {
				return false;
			}
			switch (type) {
			case CPS:
				// A 4-character code means a PIN was entered, so a new request is forced even for
				// the same card.
				if (codeCPS.length() == 4) { // saisie de pin
					return false;
				}

				String cn = delegateLecteur.emetteurCartePS();
				return cn.equals(getNameID());
			case VITALE:
				String nserie = delegateLecteur.emetteurCarteVitale();
				if (!nserie.isEmpty()) {
					// The card serial is left-padded with zeros to the cached ID's length, e.g.
					// "12345" against a cached "0000012345" gives "0000012345", which matches. An
					// empty serial never matches.
					nserie = StringUtils.lpad(nserie, getNameID().length(), "0");

					return nserie.equals(getNameID());
				}
				break;
			default:
				break;
			}
			return false;
		}

		/**
		 * Each record is split on '|'. Records of this factory's type supply the ID, data and
		 * timestamp, with the last one winning. Error records go to lstError unless a cn is given
		 * and the error is ignorable, and all other records are card data. Data gives a full
		 * result, an ID alone gives a name-only result, and nothing gives null.
		 */
		private AssertionLecteurResultat extractAssertion(ArrayList<ByteArray> lstAssert, String cn, String mode_auth,
				ArrayList<ByteArray> retCarte, ArrayList<ByteArray> lstError) throws ExceptionMelmevan {

			String newTimeStamp = "";
			String newID = null;
			ByteArray data = null;

			for (ByteArray bt : lstAssert) {
				if (Console.DEBUG)
					Console.printTlsi(bt.convertToString());

				ByteArray[] lstbt = bt.split((byte) '|');

				ASSERTION_TYPE typeA = EnumUtil.getEnumValue(ASSERTION_TYPE.class,
						AssertionUtil.extractAssertionType(lstbt));

				if (type.equals(typeA)) {
					newID = AssertionUtil.extractAssertionID(lstbt);
					data = AssertionUtil.extractAssertionData(lstbt);
					newTimeStamp = AssertionUtil.extractAssertionDate(lstbt);
				} else if (bt.startWith(ByteArray.ERROR)) {
					if (!cn.isEmpty() && ignoreErrVitale(bt)) {
						continue;
					}
					lstError.add(bt);
				} else {
					retCarte.add(bt);
				}
			}

			if (data != null && data.length() > 0) {

				AssertionLecteurResultat resultat = new AssertionLecteurResultat(newID, newTimeStamp, data);
				String issuer = newID;
				if (type.equals(ASSERTION_TYPE.VITALE)) {
					// For Vitale the issuer is read from the assertion data by the delegate; for
					// CPS it is the assertion ID.
					issuer = delegateLecteur.extractIssuer(data);
				}
				resultat.setIssuer(issuer);
				resultat.setModeAuth(mode_auth);

				return resultat;
			} else if (newID != null) {
				return new AssertionLecteurResultat(newID);
			}

			return null;
		}

		private boolean ignoreErrVitale(ByteArray bt) {
			// pas d'assertion
			LogInfo li = LogInfo.remoteLog(bt);
			// Ignored only when the high code is 0 and the low code is strictly between 0xF000 and
			// 0xF010.
			if (li.getCodeHigh() == 0) {
				int lo = li.getCodeLow();
				if (lo > 0xF000 && lo < 0xF010)
					// bene absent
					return true;// ignorer
			}
			return false;
		}

		/**
		 * Returns false on the first error with high code 0 and low code 0xFF21 or strictly
		 * between 0xF000 and 0xF010; an empty list counts as valid.
		 */
		private boolean checkAssertionValide(ArrayList<ByteArray> lstError) {

			ByteArray btErr = null;
			for (ByteArray bt : lstError) {
				if (bt.startWith(ByteArray.ERROR)) {
					LogInfo li = LogInfo.remoteLog(bt);
					if (li.getCodeHigh() == 0) {
						int lo = li.getCodeLow();
						if (lo == 0xFF21 || (lo > 0xF000 && lo < 0xF010)) {
							btErr = bt;
							break;
						}
					}
				}
			}

			if (btErr == null) {
				return true;
			}
			return false;
		}

		public String getNameID() {
			return assertionResultat == null ? "" : assertionResultat.getCn();
		}

		public String getIssuer() {
			return assertionResultat == null ? "" : assertionResultat.getIssuer();
		}

		public String getModeAuth() {
			return assertionResultat == null ? "" : assertionResultat.getModeAuth();
		}

		/**
		 * Compares this cache's issuer with the other binding's cached name; two empty caches both
		 * give "" and therefore match.
		 */
		public boolean checkIssuer(MajAssertionLecteur factoryPS) {
			String oldIssuer = factoryPS.getNameID();
			String issuer = getIssuer();

			return issuer.equals(oldIssuer);
		}

		/**
		 * An empty requested mode accepts whatever mode is cached.
		 */
		public boolean checkModeAuth(String curauth) {
			if (!curauth.isEmpty() && !getModeAuth().equals(curauth)) {
				return false;
			}
			return true;
		}

		public ListGroupData getListCarte() {
			return lstCarte;
		}

		private Date getDateCreation() {
			return assertionResultat == null ? null : assertionResultat.getDateCreation();
		}

		/**
		 * A record that cannot be parsed is ignored; only a high code equal to SegmentException's
		 * raises the compatibility error carrying the service and version.
		 */
		public void checkErrorVersion(ByteArray bt) throws CompatibiliteException {
			// check version obsolete
			LogInfo lfInfo = null;
			try {
				lfInfo = LogInfo.remoteLog(bt);
			} catch (Exception e) {
			}
			if (lfInfo != null) {
				if (lfInfo.getCodeHigh() == ExceptionMelmevan.extractHighCode(SegmentException.class)) {

					throw new CompatibiliteException("maj lecteur necessaire", service.toString(), versionService,
							null, 2);
				}
			}
		}

		/**
		 * Returns true when at least one beneficiary of the last read matches the request. Without
		 * a last read it returns false and adds no error.
		 */
		public boolean checkRequeteADR(ListGroupData lstRequete, ArrayList<ByteArray> lstError) throws ExceptionMelmevan {

			String[] lstSkip;

			boolean diff = true;
			if (lastLec == null || lastLec.isEmpty()) {
				return !diff;
			}

			ListGroupData lstgd = lastLec;
			int countBene = ADRUtil.countBene(lstgd);
			for (int c = 0; c < countBene; c++) {
				ListGroupData lstBene = ADRUtil.selectBene(lstgd, c + 1);
				Table<?> tbLecCarte = ADRUtil.extractLECADR("3", "", lstBene);
				Table<?> tbRequete = ADRUtil.extractLECADR("3", "", lstRequete);

				// Copying these columns from the request into the card table excludes them from
				// the comparison; the serial is also excluded when the request has none.
				lstSkip = new String[] { "Regime", "Caisse", "Centre" };

				String numCVReq = tbRequete.getValueString(0, "NumSerieCarteVitale");
				if (StringUtils.isEmpty(numCVReq)) {
					lstSkip = StringUtils.concat(lstSkip, new String[] { "NumSerieCarteVitale" });
				}
				for (String col : lstSkip) {
					ILigne<?> lecCarte = tbLecCarte.getLignes(0);
					ILigne<?> lecReq = tbRequete.getLignes(0);
					lecCarte.setValueString(col, lecReq.getValueString(col));

				}
				if (Console.DEBUG) {
					Console.printTlsi("Requete : " + tbLecCarte.toStr());
				}

				// Stays true only if every beneficiary differs. With three beneficiaries of which
				// the second matches, diff becomes false and the method returns true. With no
				// beneficiaries diff stays true and the error is added.
				diff &= DiffTable.diff(tbLecCarte, tbRequete);
			}

			if (diff) {
				Console.printTlsi("Requete : " + ADRUtil.extractLECADR("3", "", lstRequete).toStr());

				// renouvellement de la carte probablement
				lstError.add(TLSIErrorUtil
						.createAssertionException(_ASSERTION_ERROR.CARTE_VITALE_RETIREE, "", null).createLogInfo()
						.writeRemoteLog());
			}

			return !diff;
		}

		/**
		 * Same rule as checkRequeteADR, but a beneficiary differs when either the value at
		 * position 1 of its ASSU group or its INS table differs from the request.
		 */
		public boolean checkRequeteINS1(ListGroupData lstRequete, ArrayList<ByteArray> lstError) throws ExceptionMelmevan {
			boolean diff = true;
			if (lastLec == null || lastLec.isEmpty()) {
				return !diff;
			}

			ListGroupData lstgd = lastLec;
			int countBene = ADRUtil.countBene(lstgd);
			GroupData gdAssuCarte = GroupDataUtil.get(lstRequete.subList(0, lstRequete.size()), "ASSU");
			String numCVReq = gdAssuCarte.getValue(1);
			Table<?> tbRequete = INSUtil.extractLecINS(INS_WS.INS1_RECH_CV, lstRequete);
			for (int c = 0; c < countBene; c++) {
				ListGroupData lstBene = ADRUtil.selectBene(lstgd, c + 1);

				GroupData gdAssu = GroupDataUtil.get(lstBene.subList(0, lstBene.size()), "ASSU");
				String numCVBene = gdAssu.getValue(1);
				Table<?> tbBene = INSUtil.extractLecINS(INS_WS.INS1_RECH_CV, lstBene);

				boolean diffBene = !numCVBene.equals(numCVReq);
				diffBene |= DiffTable.diff(tbBene, tbRequete);
				diff &= diffBene;
			}

			if (diff) {
				// renouvellement de la carte probablement
				lstError.add(TLSIErrorUtil
						.createAssertionException(_ASSERTION_ERROR.CARTE_VITALE_RETIREE, "", null).createLogInfo()
						.writeRemoteLog());
			}

			return !diff;
		}
	}

	public MajAssertionLecteur majAssertionLecteur(IAssertionLecteur delegateLecteur) {

		return new MajAssertionLecteur(delegateLecteur);
	}

	/**
	 * For example, prefix "1_", name "ab/c" and timestamp "T" give "assertionPS_1_ab_c_T.xml" (or
	 * "assertionVitale_..." in Vitale mode) inside folderAssertion/service, which is created if
	 * missing.
	 */
	private String getPath(AssertionLecteurResultat resultat) throws ExceptionMelmevan {
		String id = prefix + resultat.getCn() + "_" + resultat.getTimeStamp();
		id = id.replaceAll("[\\\\/]", "_");// remplacer slash et antislash

		String file = isModeVitale() ? "assertionVitale_" + id + ".xml" : "assertionPS_" + id + ".xml";
		File f = new File(folderAssertion, service.toString());
		f.mkdirs();
		f = new File(f, file);

		return f.getPath();
	}

	/**
	 * The path comes from the cache, not from the argument; callers pass the cache itself, so the
	 * file's data is put back into it.
	 */
	private void loadAssertionData(AssertionLecteurResultat resultat) throws ExceptionMelmevan {
		ByteArray bt = FileTool.load(getPath(assertionResultat));
		resultat.setAssertion(bt);
	}

	private void saveAssertion(AssertionLecteurResultat resultat) throws ExceptionMelmevan {

		String newpath = getPath(resultat);
		FileTool.write(newpath, resultat.getAssertion());
	}

	private boolean isModeVitale() {
		if (ASSERTION_TYPE.VITALE == type) {
			return true;
		}
		return false;
	}
}
