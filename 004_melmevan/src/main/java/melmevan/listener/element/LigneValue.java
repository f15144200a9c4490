/*
 * Holds one table row (ILigne) selected by a string key, and fills that row from the list service
 * using the completion rules of its LigneUID. setCurrentValue stores a key and drops the row, and
 * mapping then resolves the key into a row. remapping queries again with the key read from the
 * current row; when the row has changed, it calls writeBack, which copies the mapped fields into
 * the document and validates it. Setting a key through the setters clears the row, and storing a
 * row or null clears the key.
 */
package melmevan.listener.element;

import melmevan.core.Console;
import melmevan.document.IDocument;
import melmevan.exception.ExceptionMelmevan;
import melmevan.service.IListManager;
import melmevan.service.ServiceManager;
import melmevan.table.ILigne;
import melmevan.table.IName;
import melmevan.table.Table;
import melmevan.util.uid.LigneUID;
import melmevan.util.uid.completion.ArgCompletionAbstract;
import melmevan.util.uid.completion.Completion;
import melmevan.util.uid.completion.MapField;

public class LigneValue extends AbstractValue implements IMapping {

	@Override
	public LigneUID getUid() {
		return ligneUID;
	}

	LigneUID ligneUID;

	public LigneValue(LigneUID iud, IDocument docin) {
		super(iud, docin);
		ligneUID = iud;
		// Each completion whose validation mode is not non gets its own ValidationLigne listener,
		// attached once when the value is built.
		for (Completion x : iud.getCompletions()) {
			if (x.getValidation() != Completion.Valid.non) {
				addValidationListener(new ValidationLigne(this, x));
			}
		}
	}

	ILigne<?> ligne = null;

	@Override
	public boolean isEmpty() {
		if (ligne == null) {
			return true;
		}
		return false;
	}

	@Override
	public String getCurrentValue() {
		if (ligne == null) {
			return "";
		}
		return ligne.toString();
	}

	@Override
	public Object getCurrentValue(String id) {
		if (ligne == null) {
			return null;
		}
		// The formatter id is handled specially: it reads the column named by ligneUID.getKey()
		// from the row instead of a column with that id.
		if (id != null && iud != null && id.equals(iud.getFormatterID())) {
			return ligne.getValueString(ligneUID.getKey());
		}
		if (id != null) {
			return ligne.getValueString(id);
		}
		return ligne;
	}

	@Override
	public void setDefaultValue() {
		if (Console.DEBUG) {
			Console.printValue("Delete" + iud + ":" + key + " " + ligne);
		}
		// setCurrentValue("") leaves the row in place when the key is already empty, so the row is
		// cleared again explicitly afterwards.
		setCurrentValue("");
		ligne = null;
	}

	@Override
	public void setCurrentValue(String s) {
		// Only a changed key drops the row, so setting the same key twice keeps a row that was
		// already mapped; a null key always clears it.
		if (s == null || !s.equals(key)) {
			key = s;
			ligne = null;
		}
	}

	String key = null;

	@Override
	public void setCurrentValue(String id, Object s) {

		// Through the formatter id only a String is accepted, and it is taken as a new key; any
		// other object is ignored.
		if (id != null && iud != null && id.equals(iud.getFormatterID())) {
			if (s instanceof String) {
				setCurrentValue((String) s);
			}
			return;
		}

		// Storing a row directly drops the key, so mapping returns at once until a key is set
		// again; a null object clears both.
		if (s instanceof ILigne) {
			key = null;
			ligne = (ILigne) s;
		}
		if (s == null) {
			key = null;
			ligne = null;
		}
	}

	public void mapping() {
		mapping(0);
	}

	public void mapping(int i) {

		try {

			// Returns at once when no key is set or index i has no completion; for example,
			// mapping(1) with a single completion does nothing.
			if (key == null || key.length() == 0 || ligneUID.getCompletions().size() <= i) {
				return;
			}

			IListManager ilm = (IListManager) ServiceManager.getInstance().get(IListManager.class);
			Completion completion = ligneUID.getCompletion(i);
			String rq = completion.buildRequeteKey(key, doc);

			Table<?> tl = ilm.getDynamicCacheList(rq);
			// A table completion takes the result only when the query returns exactly one row,
			// otherwise the previous row stays; a non-table completion searches the result for the
			// row whose key column equals key.
			if (completion.isTable()) {
				if (tl.size() == 1) {
					ligne = tl.getDataLignes(0);
				}
			} else {
				ligne = tl.findLigne(completion.getKeyStr(), key);
			}
		} catch (Exception e) {
			System.err.println(e);
		}
	}

	@Override
	public void remapping() {

		if (ligne == null) {
			return;
		}
		// Starts from the key stored in the current row rather than the key field, and uses only
		// the first completion; unlike mapping, it reads through getList instead of the dynamic
		// cache.
		String localkey = ligne.getValueString(ligneUID.getKey());
		int i = 0;
		try {

			ILigne<?> l = null;

			if (ligneUID.getCompletions().size() > i) {

				IListManager ilm = (IListManager) ServiceManager.getInstance().get(IListManager.class);
				Completion completion = ligneUID.getCompletion(i);
				String rq = completion.buildRequeteKey(localkey, doc);

				Table<?> tl = ilm.getList(rq);

				if (completion.isTable()) {
					if (tl.size() == 1) {
						l = tl.getDataLignes(0);
					}
				} else {
					l = tl.findLigne(completion.getKeyStr(), localkey);
				}
				// Writes back only when Table.equals finds the fresh row different, so an
				// unchanged row does not rewrite the document.
				if (!Table.equals(l, ligne)) {
					ligne = l;
					Console.printValue("Update Ligne !!!");
					writeBack(doc);
				}
			}

		} catch (Exception e) {
			Console.printValue("Remapping Fail");
		}

	}

	boolean writeback = false;

	public final boolean isWriteback() {
		return writeback;
	}

	public void writeBack(IDocument document) {
		try {
			// The flag is raised before the early return and lowered in finally, so isWriteback
			// reports true while the fields are written and document.valid runs.
			writeback = true;
			if (ligne == null || ligneUID.getCompletions().size() == 0) {
				return;
			}

			Completion completion = ligneUID.getCompletions().get(0);

			// Only fields whose useValue accepts the row are written, each formatted from the row
			// before writing.
			for (MapField mapField : completion.getMapFields()) {

				if (mapField.useValue(ligne)) {
					String s = mapField.getFormatLigne(ligne);
					mapField.write(document, s);
				}
			}
			document.valid();
		} catch (Exception e) {
			System.err.println(e);
		} finally {
			writeback = false;
		}
	}

	@Override
	public String toString() {
		return "LigneValue [" + ligneUID + "]=>" + ligne;
	}

	public final ILigne<?> getLigne() {
		return ligne;
	}

	public final void setLigne(ILigne<?> ligne) {
		this.ligne = ligne;
	}

	public String getValueString(int indice) {
		if (ligne == null) {
			return "";
		}
		return ligne.getValueString(indice);
	}

	public String getValueString(String id) {
		if (ligne == null) {
			return "";
		}
		return ligne.getValueString(id);
	}

	public String getValueString(IName id) {
		if (ligne == null) {
			return "";
		}
		return ligne.getValueString(id);
	}

	public boolean testCompatibilite(ArgCompletionAbstract arg, IDocument document) throws ExceptionMelmevan {

		if (!arg.test(document, ligne)) {
			return false;
		}
		return true;
	}

	@Override
	public void copie(IValue v) {
		if (v instanceof LigneValue) {
			// The row and key are shared with the source value, not copied.
			ligne = ((LigneValue) v).ligne;
			key = ((LigneValue) v).key;
		}
	}

	public String extractKey() {
		return key;
	}
}
