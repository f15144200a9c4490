/*
 * Builds a definition CSV and a small XML reply, then walks the DOM tree through TlsiToSSV and
 * checks the SSV groups it produces. A stub IDefinitionBlock registered in ServiceManager maps the
 * group prefixes ASSU and BENE to the numbers 101 and 104 and creates the groups. A technical
 * context built from an IDPS group supplies the default for the empty Emetteur element. The
 * converter receives its root and formatter before the walk starts.
 */
package melmevan.tlsi.tree.convert;

import static org.junit.Assert.*;

import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.log.LogManager;
import melmevan.service.IDefinitionBlock;
import melmevan.service.ServiceManager;
import melmevan.structure.DefinitionBlocExt;
import melmevan.time.TimeManager;
import melmevan.tlsi.contexte.ContexteTechniqueAdapter;
import melmevan.tlsi.formater.MapFormaterID;
import melmevan.tlsi.parse.ParseUtil;
import melmevan.util.ByteArray;
import melmevan.util.GroupData;
import melmevan.util.ListGroupData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TlsiToSSVTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The groups named as in ./config/groupe101.csv and groupe104.csv. */
	static class Blocs implements IDefinitionBlock {
		/**
		 * Any other prefix maps to 0.
		 */
		public int getBlock(String s) {
			return s.equals("ASSU") ? 101 : s.equals("BENE") ? 104 : 0;
		}

		public List<DefinitionBlocExt> lireCSV(int numGroup) {
			return null;
		}

		/**
		 * Every number other than 101 gets the name BENE.
		 */
		public GroupData createGroupData(int numGroup) throws ExceptionMelmevan {
			return new GroupData(numGroup, numGroup == 101 ? "ASSU" : "BENE", null);
		}
	}

	/**
	 * Pre-order walk: each element is visited before its element children, and text nodes are
	 * never passed to visit.
	 */
	static void walk(Node n, TlsiToSSV v) {
		v.visit(n);
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
			if (c instanceof Element)
				walk(c, v);
	}

	/** Job: a TLSI reply becomes SSV groups; repeated elements fill successive groups; unknown leaves are listed. */
	@Test
	public void replyToGroups() throws Exception {
		LogManager.setLogFolder(tmp.newFolder("log").getPath());
		ServiceManager.getInstance().put(IDefinitionBlock.class, new Blocs());
		File def = tmp.newFile("reponse.csv");
		// The columns are path, occurrence count, target group.field, formatter and default.
		// Beneficiaire allows 2 occurrences, and Emetteur takes its default from
		// ContexteLPS.emetteur.
		Files.write(def.toPath(), ("chemin;nbOcc;ssv;formater;defaut\n/Reponse;1;;;\n/Reponse/Date;1;ASSU.DateReponse;DateUTC;\n"
				+ "/Reponse/Emetteur;1;ASSU.Emetteur;;ContexteLPS.emetteur\n/Reponse/Beneficiaire;2;;;\n"
				+ "/Reponse/Beneficiaire/Nom;1;BENE.NomUsuelBene;;\n/Reponse/Beneficiaire/Prenom;1;BENE.PrenomBene;;\n")
				.getBytes(StandardCharsets.UTF_8));
		// The second Beneficiaire holds an Age element and the root holds an Extra element;
		// neither is in the definition.
		String xml = "<Reponse><Date>2024-03-01T09:15:00Z</Date><Emetteur/>"
				+ "<Beneficiaire><Nom>DUPONT</Nom><Prenom>JEAN</Prenom></Beneficiaire>"
				+ "<Beneficiaire><Nom>DUPONT</Nom><Prenom>ANNE</Prenom><Age>12</Age></Beneficiaire><Extra>x</Extra></Reponse>";
		Node root = ParseUtil.parse(null, new ByteArray(xml)).getDocumentElement();
		ContexteTechniqueAdapter ctx = new ContexteTechniqueAdapter();
		// The emitter expected below is TypeIDNat followed by NumIDNat: "8" + "99700593" gives
		// "899700593".
		GroupData idps = new GroupData(1, "IDPS", null);
		idps.add("TypeCPS", "0");
		idps.add("TypeIDNat", "8");
		idps.add("NumIDNat", "99700593");
		ctx.genEmetteur(idps);

		TlsiToSSV conv = new TlsiToSSV(def.getPath());
		conv.setRoot(root);
		conv.setFormater(new MapFormaterID().add(ctx));
		walk(root, conv);

		ListGroupData lst = conv.getListGroupData();
		// One ASSU group plus one BENE group per Beneficiaire gives 3.
		assertEquals(3, lst.size());
		// The DateUTC formatter output is compared with the same instant formatted by
		// FORMAT_DATE_HMS rather than with a fixed string.
		assertEquals(TimeManager.FORMAT_DATE_HMS.getTimeStamp(Date.from(Instant.parse("2024-03-01T09:15:00Z"))),
				lst.get(0).getValue("DateReponse"));
		assertEquals("899700593", lst.get(0).getValue("Emetteur"));
		assertEquals("JEAN", lst.get(1).getValue("PrenomBene"));
		assertEquals("ANNE", lst.get(2).getValue("PrenomBene"));
		assertEquals("DUPONT", lst.get(2).getValue("NomUsuelBene"));
		// Unknown leaves are reported with a leading "//", in document order.
		assertEquals(Arrays.asList("//Reponse/Beneficiaire/Age", "//Reponse/Extra"), conv.getLstUnknown());
	}
}
