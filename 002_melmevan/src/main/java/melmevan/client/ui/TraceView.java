package melmevan.client.ui;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;

/**
 * Onglet de texte (Trace, Diagnostic) rempli par un flux, depuis n'importe quel thread.
 */
public class TraceView extends Composite {
	private final Text text;

	public TraceView(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());
		text = new Text(this, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		FormData fd = new FormData();
		fd.top = new FormAttachment(0);
		fd.bottom = new FormAttachment(100);
		fd.left = new FormAttachment(0);
		fd.right = new FormAttachment(100);
		text.setLayoutData(fd);
		fill(this);
	}

	/**
	 * Onglet créé dans un TabFolder déjà affiché : sous GTK, sa page garde la taille 1x1 jusqu'au
	 * prochain redimensionnement du dossier, qui est ici provoqué.
	 */
	static void fill(final Composite page) {
		page.getDisplay().asyncExec(() -> {
			if (!page.isDisposed() && page.getParent() instanceof TabFolder) {
				Point p = page.getParent().getSize();
				page.getParent().setSize(p.x, p.y - 1);
				page.getParent().setSize(p);
			}
		});
	}

	/**
	 * @return un flux dont chaque ligne complète est ajoutée au texte (ISO-8859-1)
	 */
	public OutputStream createOutputStream() {
		return new OutputStream() {
			private final ByteArrayOutputStream line = new ByteArrayOutputStream();

			@Override
			public synchronized void write(int b) {
				line.write(b);
				if (b == '\n')
					flush();
			}

			@Override
			public synchronized void flush() {
				final String s = new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
				line.reset();
				if (s.isEmpty() || text.isDisposed())
					return;
				text.getDisplay().asyncExec(() -> {
					if (!text.isDisposed())
						text.append(s);
				});
			}
		};
	}
}
