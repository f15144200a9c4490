/*
 * Builds an IDocument as a dynamic proxy over two maps, fills it with a date value and a password
 * value, opens ShowDocument on it and reads the seven columns of each tree row. A second test runs
 * ShowText.main and checks the window it opens.
 */
package melmevan.ui.dialog;

import static org.junit.Assert.assertEquals;

import melmevan.document.IDocument;
import melmevan.listener.Etat;
import melmevan.listener.element.IValue;
import melmevan.util.uid.IUid;
import melmevan.util.uid.WidgetArgument;
import melmevan.widget.Robot;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

public class ShowDocumentTest {

	/**
	 * Document de test : des valeurs par identifiant, une métadonnée sans valeur.
	 */
	static IDocument document(Map<IUid, IValue> valeurs, Map<IUid, String> meta) {
		// Methods are answered by name. valid folds each value's state with pire, starting from
		// VALID. keySetValue lists the value keys, then the metadata keys. getWidget and getValue
		// read the two maps, and anything else gets null.
		return (IDocument) Proxy.newProxyInstance(IDocument.class.getClassLoader(), new Class<?>[] { IDocument.class },
				(p, m, a) -> {
					switch (m.getName()) {
					case "getName":
						return new IUid.DocUID("dossier");
					case "valid":
						Etat e = Etat.VALID;
						for (IValue v : valeurs.values())
							e = e.pire(v.isValid());
						return e;
					case "keySetValue":
						List<IUid> cles = new ArrayList<>(valeurs.keySet());
						cles.addAll(meta.keySet());
						return cles;
					case "getWidget":
						return valeurs.get(a[0]);
					case "getValue":
						return meta.get(a[0]);
					case "keySetDocument":
					case "getList":
						return Collections.emptyList();
					// A primitive int return needs a non-null answer, because a proxy returning
					// null there throws NullPointerException.
					case "listSize":
						return 0;
					default:
						return null;
					}
				});
	}

	@Test
	public void montreValeursEtEtats() throws Throwable {
		Map<IUid, IValue> valeurs = new LinkedHashMap<>();
		IUid.DateUID date = new IUid.DateUID("dateSoins");
		WidgetArgument mdp = new WidgetArgument("Mot de passe", "mdp", WidgetArgument.Type.TextPassword);
		// A one-cell array lets the lambda given to setWindows see the document. The document is
		// created before its values because createValue takes it as argument.
		IDocument[] doc = new IDocument[1];
		Map<IUid, String> meta = Collections.singletonMap(new IUid.UID("origine"), "carte");
		doc[0] = document(valeurs, meta);
		valeurs.put(date, date.createValue(doc[0]));
		// 20240231 is 31 February, an invalid date, which also makes the root state FAUX.
		valeurs.get(date).setCurrentValue("20240231");
		valeurs.put(mdp, mdp.createValue(doc[0]));
		// The password value is shown masked in both value columns.
		valeurs.get(mdp).setCurrentValue("secret");

		ShowDocument d = new ShowDocument(new Shell());
		d.setWindows(() -> doc[0]);
		d.open();
		Shell s = Robot.fenetre(Tree.class);
		TreeItem racine = Robot.trouver(s, Tree.class).get(0).getItem(0);
		List<String> lignes = new ArrayList<>();
		lignes.add(texte(racine));
		for (TreeItem i : racine.getItems())
			lignes.add(texte(i));
		assertEquals("[=>dossier|Composite|||FAUX||, dateSoins|Widget DateValue|20240231||FAUX|true|, "
				+ "mdp|Widget DocumentValueIUD|********|********|VALID|true|, origine|MetaData|carte||||]", lignes.toString());
		// The invalid date row is drawn in DialogUtil.ROUGE.
		assertEquals(DialogUtil.ROUGE, racine.getItem(0).getForeground().getRGB());
		Robot.presser(Robot.bouton(s, "OK"));
	}

	/**
	 * Joins the seven columns with |, with no separator before the first.
	 */
	static String texte(TreeItem i) {
		StringBuilder sb = new StringBuilder();
		for (int c = 0; c < 7; c++)
			sb.append(c == 0 ? "" : "|").append(i.getText(c));
		return sb.toString();
	}

	@Test
	public void showTextMain() throws Throwable {
		List<String> vu = new ArrayList<>();
		Robot.apres(s -> {
			vu.add(s.getText() + " " + Robot.trouver(s, StyledText.class).get(0).getText().startsWith("ferlfe"));
			Robot.presser(Robot.bouton(s, "OK"));
		});
		ShowText.main(new String[0]);
		Robot.verifier();
		// ShowText.main is expected to open a window titled "test" whose text starts with the
		// given prefix.
		assertEquals("[test true]", vu.toString());
	}
}
