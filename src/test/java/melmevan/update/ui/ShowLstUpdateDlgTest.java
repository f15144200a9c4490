/*
 * Runs StartMonitorUpdate.main with -ui on the default SWT display after queuing one single-part
 * update, U6. Meanwhile a timer callback fires every 200 ms on the UI thread, finds the update
 * dialog and steps through it. step() clicks Appliquer once U6 is the only listed row and the
 * status reads "Prêt". It then clicks Fermer once that row's last column reads OK, recording each
 * step in seen and saving a screenshot before each click. After main returns, the test checks
 * seen, the installed file and the [U6][OK] reply.
 */
package melmevan.update.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import melmevan.net.server.Server;
import melmevan.update.UpdateFixture;
import melmevan.update.mail.MailUpdateDescription;
import melmevan.update.main.StartMonitorUpdate;

import com.mirilio.melmevan.mail.MailServer;

import dataserver.DataServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * -ui sous Xvfb : la liste des mises a jour recues, Appliquer les installe, Fermer. Captures dans
 * target/screenshots.
 */
public class ShowLstUpdateDlgTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public MailServer mail = new MailServer();

	/**
	 * Filled only by step(); "[U6, applied]" shows that both clicks happened, in order.
	 */
	private final List<String> seen = new ArrayList<String>();

	@Test
	public void uiListsAppliesAndCloses() throws Exception {
		UpdateFixture fx = new UpdateFixture(tmp, mail, "1");
		Server ds = DataServer.start(new File(fx.ds, "dataserver.ini"));
		fx.send(UpdateFixture.ADMIN, "Update [U6] Part [1] Of [1]", UpdateFixture.zip(tmp.newFile("u6.zip"), "update.ini",
				"[operation1]\ntype=file\nfile=f.txt\nfolder=melmevan", "f.txt", "F"));
		Display display = Display.getDefault();
		// Deadline for the whole dialog walk, 60 s from now.
		long end = System.currentTimeMillis() + 60000;
		// timerExec runs on the display thread, the one allowed to touch SWT widgets, and only
		// while main dispatches events on this display. The callback reschedules itself until
		// step() reports the close click or the deadline passes.
		display.timerExec(200, new Runnable() {
			@Override
			public void run() {
				Shell s = dialog(display);
				// && binds tighter than ||, so step() runs only when a dialog exists, while the
				// deadline check applies either way.
				if (s != null && step(s) || System.currentTimeMillis() > end) {
					// Past the deadline, an open dialog is disposed so the run can end and the
					// assertions can report the failure.
					if (s != null && System.currentTimeMillis() > end)
						s.dispose();
					return;
				}
				display.timerExec(200, this);
			}
		});
		try {
			StartMonitorUpdate.main(new String[] { "-ui" });
		} finally {
			// Stops the data server and clears MailUpdateDescription whether or not main throws.
			ds.stop();
			MailUpdateDescription.clear();
		}
		assertEquals("[U6, applied]", seen.toString());
		assertEquals("F", UpdateFixture.read(new File(fx.install, "melmevan/f.txt")));
		assertTrue(fx.subjects(UpdateFixture.ADMIN).contains("[U6][OK]"));
	}

	/**
	 * Reception finie : capture et Appliquer ; installation finie : capture et Fermer.
	 */
	private boolean step(Shell s) {
		// Nothing is clicked while receiving or installing: the status label must read "Prêt" and
		// Appliquer must be enabled.
		if (!"Prêt".equals(status(s)) || !button(s, "Appliquer").isEnabled())
			return false;
		Table t = find(s, Table.class);
		// First pass: exactly one received row, whose first column is the update id; second pass:
		// that row's last column shows OK after installation.
		if (seen.isEmpty() && t.getItemCount() == 1) {
			seen.add(t.getItem(0).getText(0));
			shot(s, "update-ui-recus.png");
			click(button(s, "Appliquer"));
		} else if (seen.size() == 1 && t.getItem(0).getText(t.getColumnCount() - 1).equals("OK")) {
			seen.add("applied");
			shot(s, "update-ui-installe.png");
			click(button(s, "Fermer"));
			return true;
		}
		return false;
	}

	/**
	 * The dialog is a child shell of some top-level shell, matched by its title prefix; the result
	 * is null until it opens.
	 */
	private static Shell dialog(Display d) {
		for (Shell s : d.getShells()) {
			for (Shell c : s.getShells()) {
				if (c.getText().startsWith("Mises à jour"))
					return c;
			}
		}
		return null;
	}

	/**
	 * Reads the first Label directly under the shell as the status line; it returns "" when there
	 * is none, so step() keeps waiting.
	 */
	private static String status(Shell s) {
		for (Control c : s.getChildren()) {
			if (c instanceof Label)
				return ((Label) c).getText();
		}
		return "";
	}

	/**
	 * Walks the widget tree depth-first and returns the first button whose text matches exactly,
	 * or null if none does.
	 */
	private static Button button(Composite p, String text) {
		for (Control c : p.getChildren()) {
			if (c instanceof Button && text.equals(((Button) c).getText()))
				return (Button) c;
			Button b = c instanceof Composite ? button((Composite) c, text) : null;
			if (b != null)
				return b;
		}
		return null;
	}

	/**
	 * Same depth-first walk, returning the first control of the given class.
	 */
	private static <T> T find(Composite p, Class<T> clazz) {
		for (Control c : p.getChildren()) {
			if (clazz.isInstance(c))
				return clazz.cast(c);
			T t = c instanceof Composite ? find((Composite) c, clazz) : null;
			if (t != null)
				return t;
		}
		return null;
	}

	/**
	 * Fires the Selection listeners directly, as a real click would, without moving the pointer.
	 */
	private static void click(Button b) {
		b.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Flushes pending paints and events first, so the capture shows the current state, then copies
	 * the screen area under the shell's bounds.
	 */
	private static void shot(Shell s, String name) {
		Display d = s.getDisplay();
		s.update();
		while (d.readAndDispatch())
			;
		Rectangle r = s.getBounds();
		Image img = new Image(d, r.width, r.height);
		GC gc = new GC(d);
		gc.copyArea(img, r.x, r.y);
		gc.dispose();
		ImageLoader il = new ImageLoader();
		il.data = new ImageData[] { img.getImageData() };
		// The folder comes from the screenshots system property, target/screenshots by default.
		File dir = new File(System.getProperty("screenshots", "target/screenshots"));
		dir.mkdirs();
		il.save(new File(dir, name).getPath(), SWT.IMAGE_PNG);
		// The GC and the image are disposed explicitly, since SWT resources hold OS handles.
		img.dispose();
	}
}
