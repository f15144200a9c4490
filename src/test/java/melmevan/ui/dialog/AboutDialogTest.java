/*
 * Feeds AboutDialog a list of name|Base64 lines, opens it, and checks the main window and the tab
 * window opened by the Propriétés button. The VERSION text lands in the main window, and the other
 * five texts go to one tab each, in the order they were received.
 */
package melmevan.ui.dialog;

import static org.junit.Assert.assertEquals;

import melmevan.util.ByteArray;
import melmevan.widget.Robot;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class AboutDialogTest {

	/**
	 * Joins the item name and the Base64 of its text with the separator |.
	 */
	private static ByteArray item(String nom, String texte) {
		ByteArray b = new ByteArray();
		b.appendSeparator("|", nom, new ByteArray(texte).encodeBase64().convertToString());
		return b;
	}

	@Test
	public void proprietesMontreLesTextesRecus() throws Throwable {
		ArrayList<ByteArray> recu = new ArrayList<>();
		String[][] items = { { "VERSION", "Version: 9.9" }, { "GEN", "général" }, { "MODULES", "lecteur 1.2" },
				{ "JAVAPROP", "java.version=17" }, { "JAVAENV", "HOME=/root" }, { "CONF", "[modules]" } };
		for (String[] i : items)
			recu.add(item(i[0], i[1]));
		AboutDialog about = new AboutDialog(new Shell(), "Lecteur");
		about.receve(recu);
		// open returns 0 while the window stays up; the window is found and closed afterwards.
		assertEquals(0, about.open());
		Shell s = Robot.fenetre(Text.class);
		assertEquals("A propos de Lecteur", s.getText());
		assertEquals("Version: 9.9", Robot.trouver(s, Text.class).get(0).getText());

		List<String> onglets = new ArrayList<>();
		// The callback runs on the tab window that the Propriétés button opens. It records
		// title=first text for each tab and closes the window with OK.
		Robot.apres(x -> {
			Shell tabs = Robot.fenetre(TabFolder.class);
			for (TabItem t : Robot.trouver(tabs, TabFolder.class).get(0).getItems())
				onglets.add(t.getText() + "=" + Robot.trouver((org.eclipse.swt.widgets.Composite) t.getControl(), Text.class).get(0).getText());
			Robot.presser(Robot.bouton(tabs, "OK"));
		});
		Robot.presser(Robot.bouton(s, "Propriétés"));
		Robot.verifier();
		assertEquals("[Informations générales=général, Version des modules=lecteur 1.2, Propriétés java=java.version=17, "
				+ "Variables d'environnement=HOME=/root, Configuration=[modules]]", onglets.toString());
		Robot.presser(Robot.bouton(s, "OK"));
		// Pressing OK disposes the main window.
		assertEquals(true, s.isDisposed());
	}
}
