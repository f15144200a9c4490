/*
 * Each test calls the static builders of one DbRequete class and checks either the exact command
 * string or the values in the first row of the Table the builder returns. The last test exercises
 * RequeteParametree directly. The expected strings pin down the encoding rules. Unset filter
 * parameters go out as '%', but an explicitly empty one can stay empty (NumInterne=). Flags become
 * "1" or "0". Enum constants become one-letter codes. Update commands carry no "row:" prefix.
 */
package melmevan.util.requete.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import melmevan.constant.IDbAction;
import melmevan.constant.IINS;
import melmevan.constant.ILot;
import melmevan.constant.IFacture;
import melmevan.exception.ParameterException;
import melmevan.table.ILigne;
import melmevan.table.Table;
import melmevan.util.param.RequeteParametree;
import melmevan.util.param.RequeteParametreePage;

import org.junit.Test;

/**
 * Builders of the server commands: "[row:]Group^Procedure" then "^Name=Value" per parameter.
 */
public class DbRequeteTest {

	@Test
	public void dossier() {
		// Arguments map by position onto IDLabo, NumDossier, NumInterne, NumAffichage, NumIDFactPS
		// and DateExecution. The empty third argument is sent as "NumInterne=", not as '%'.
		assertEquals("row:Actes^GetActes^IDLabo=L1^NumDossier=D1^NumInterne=^NumAffichage=3^NumIDFactPS=P1^DateExecution=20240105",
				DbRequeteDossier.getActesCmd("L1", "D1", "", "3", "P1", "20240105"));
		// PartAMC is a column of the total block (its name carried a stray comma).
		Table<?> tb = DbRequeteDossier.updateTotalActesTable_In("10", "20", "30", "1", "4");
		// The second of the five arguments lands in PartAMC.
		assertEquals("20", tb.getValueString(0, "PartAMC"));
		// String flags go out as "1"/"0".
		Table<?> amc = DbRequeteDossier.dossierComplAMC_TableIn("J", "T", "true", "G", "C", "RO", "F1",
				new String[] { "1", "2", "3", "4", "5", "6", "7", "8" }, "false", "", "", "", "1", "", "", "", "");
		// The third argument "true" becomes TPC "1".
		assertEquals("1", amc.getValueString(0, "TPC"));
		// The ninth argument "false" becomes ReponsePEC "0".
		assertEquals("0", amc.getValueString(0, "ReponsePEC"));
		// PctTheorique receives the last element of the eight-value array.
		assertEquals("8", amc.getValueString(0, "PctTheorique"));
	}

	@Test
	public void factureLotB2() throws ParameterException {
		// RequeteParametree sends the set parameters in the order of the enum.
		assertEquals("row:Lot^GetLotDateListe^IDLabo=L1^NumLot=%^EtatLot=S^DateDebutLot=20240101^DateFinLot=20240131"
				+ "^NomIDFichierB2=%^NbTransmissionMin=%^tri=ASC^Count=0",
				DbRequeteFacture.getLotEmisPeriodeCmd("L1", "S", "20240101", "20240131", "ASC"));
		// IDbAction.ACTION.MAJ is written as CodeAction=M. Update commands like this one have no
		// "row:" prefix.
		assertEquals("Lot^UpdateGroupesLot^pk_LOT=7^NumLot=12^TypeFlux=F^CodeAction=M",
				DbRequeteFacture.insertNewGroupeLotCmd("7", "12", "F", IDbAction.ACTION.MAJ));
		// The third argument becomes the file name column.
		Table<?> b2 = DbRequeteFacture.insertNewB2Table_In("20240102", "120", "B2_001", "/tmp");
		assertEquals("B2_001", b2.getValueString(0, "NomFichierB2"));
		// The boolean true becomes NbTransmission "1", and ILot.EtatLot.ENCAPSULE becomes EtatLot
		// "E".
		ILigne<?> etat = DbRequeteFacture.updateEtatLotTable_In("9", true, "", ILot.EtatLot.ENCAPSULE, IFacture.EtatFacture.LOT)
				.getLignes(0);
		assertEquals("1", etat.getValueString("NbTransmission"));
		assertEquals("E", etat.getValueString("EtatLot"));
	}

	@Test
	public void amoAmc() throws ParameterException {
		// The empty consultation date is sent as DateConsultation=%.
		assertEquals("row:AMO^GetAMODest^NumAMO=01^DateConsultation=%", DbRequeteAMOAMC.getAMO_Cmd("01", ""));
		// CodeAction=M is added by the builder itself; only versionSTS comes from the argument.
		assertEquals("FormuleAMC^UpdateFormuleAMCSTS^CodeAction=M^versionSTS=2", DbRequeteAMOAMC.updateSTS_Cmd("2"));
	}

	@Test
	public void ins() throws Exception {
		// The key of a response is a parameter of the response request itself.
		assertEquals("row:INS^getReponseINS^pk_REPONSE_INS=K1", DbRequeteINS.getReponseINS_Cmd("K1"));
		// Multi-table input: a segment name, then the values of the segment.
		Table<?> tin = DbRequeteINS.insertUpdateTableIdentite(IINS.INS_TYPE_IDENTITE.Service, "PS1", "20240101", "", null);
		// Even with several values there is a single row, holding the segment name followed by its
		// values.
		assertEquals(1, tin.size());
		ILigne<?> l = tin.getLignes(0);
		// Column 0 holds the segment name. Column 1 holds the identity type, where Service is
		// encoded as "S". Column 4 holds the practitioner key.
		assertEquals("INS_IDENTITE", l.getValueString(0));
		assertEquals("S", l.getValueString(1));
		assertEquals("PS1", l.getValueString(4));
		// Paged list: offset = page * size, limit = size, count on request.
		RequeteParametreePage rpp = DbRequeteINS.getListModifINSIdentiteReq();
		// The empty source is sent as Source=%. Of the two flags, the expected string shows one as
		// '%' and the other as 1.
		DbRequeteINS.addParamsIdentitePS(rpp, "", true, false);
		rpp.setCountReq(true);
		// For page 2 with size 20, Offset is 2*20=40 and Limit is 20. Count=1 appears only because
		// setCountReq(true) was called.
		assertEquals("row:INS^getModifIdentiteINSListe^TypeIdentite=S^Source=%^TopDernierEnrPS=%^TopDernierEnr=1"
				+ "^Count=1^Offset=40^Limit=20", rpp.requetePage(2, 20));
		// A parameter stays readable through getParam after requetePage has built the string.
		assertEquals("S", rpp.getParam(Enums.V_MODIF_IDENTITE_INS_LISTE_PARAM.TypeIdentite));
	}

	@Test
	public void ps() throws Exception {
		assertEquals("row:Labo^GetLabo^IDLabo=L1^NumIDFactPS=123", DbRequetePS.getLabo_Cmd("L1", "123"));
		// Libelle is never set by this builder, so it goes out as '%'.
		assertEquals("row:PS^GetLocalisation^LocalisationPS=75^Libelle=%", DbRequetePS.getLocalisation_Cmd("75"));
	}

	@Test
	public void acte() throws Exception {
		// An empty practitioner key leaves its parameter out.
		assertEquals("row:TraitementTarif_AMO^SearchTarifRbAMO^CodeActe=C1^ZoneTarifTest=Z^LocalisationPSTest=L"
				+ "^DateConsultation=20240101^TouteSpecialite=1",
				DbRequeteActe.searchTarifRbAMO_Cmd("", "01", "1", "C1", "Z", "L", "20240101", "1"));
		// Libelle is the first argument and GROUPE_FONCTLibelle the sixth. The seventh to ninth
		// arguments fill the three flag columns asserted below.
		ILigne<?> l = DbRequeteActe.creationCodePrestation_TableIn("Lib", "P", "NGAP", "G", "GD", "GLib", "1", "2", "3", "",
				"", "", "", "", "", "", "", "", "", "", "").getLignes(0);
		assertEquals("Lib", l.getValueString("Libelle"));
		assertEquals("GLib", l.getValueString("GROUPE_FONCTLibelle"));
		assertEquals("1", l.getValueString("TopCodageAffine"));
		assertEquals("2", l.getValueString("NecessitePresc"));
		assertEquals("3", l.getValueString("NecessiteCoeff"));
	}

	@Test
	public void vitale() throws ParameterException {
		assertEquals("row:CodeSituation^GetChoixCodeSituation^CodeSituation=0100^DateConsultation=20240101",
				DbRequeteVitale.getchoixCodeSituation_Cmd("0100", "20240101"));
		RequeteParametree req = new RequeteParametree(Enums.V_LIEU_NAIS_GET_PARAM.class, IRequeteDb.ROW_VITALE_GET_LIEU_NAISS);
		req.add(Enums.V_LIEU_NAIS_GET_PARAM.TypeLieu, IINS.INS_TYPE_LIEU.COMMUNE.toString());
		// Adding only TypeLieu=COMMUNE to the base command yields exactly the predefined commune
		// constant.
		assertEquals(IRequeteDb.ROW_VITALE_GET_LIEU_NAISS_COMMUNE, req.buildRequete());
	}

	@Test
	public void requeteParametreeRules() throws ParameterException {
		RequeteParametree req = DbRequeteVitale.getBene_Req();
		try {
			// A key from another procedure's enum is refused with ParameterException.
			req.add(Enums.V_PS_GET_PARAM.NumIDFactPS, "1");
			fail("parameter of another procedure");
		} catch (ParameterException e) {
		}
		req = new RequeteParametree(Enums.V_GROUPE_BENE_GET_PARAM.class, "row:Vitale^GetGroupeBene");
		req.add(Enums.V_GROUPE_BENE_GET_PARAM.GroupeBene, "ASSU");
		try {
			// A second add on the same key throws; only addReplace may overwrite it.
			req.add(Enums.V_GROUPE_BENE_GET_PARAM.GroupeBene, "BENE");
			fail("parameter set twice");
		} catch (ParameterException e) {
		}
		req.addReplace(Enums.V_GROUPE_BENE_GET_PARAM.GroupeBene, "BENE");
		// A parameter added with a null value is left out of the built string.
		req.add(Enums.V_GROUPE_BENE_GET_PARAM.pk_BENE, null);
		assertEquals("row:Vitale^GetGroupeBene^GroupeBene=BENE", req.buildRequete());
		// A parameter that was never set reads back as null.
		assertNull(new RequeteParametreePage(Enums.V_MODIF_IDENTITE_INS_LISTE_PARAM.class, "x").getParam(
				Enums.V_MODIF_IDENTITE_INS_LISTE_PARAM.OID));
	}
}
