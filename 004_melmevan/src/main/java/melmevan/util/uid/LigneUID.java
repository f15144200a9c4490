/*
 * Identifier for a line whose values are LigneValue objects and whose formatter id is always
 * "key". Completions are kept in insertion order, and getKey reads the key string of the first
 * one, or returns null when none has been added.
 */
package melmevan.util.uid;

import melmevan.document.IDocument;
import melmevan.listener.element.LigneValue;
import melmevan.util.uid.completion.Completion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LigneUID extends IUid.UID {

	public LigneUID(String uid, boolean flag) {
		super(uid, flag);
	}

	public LigneUID(String uid) {
		super(uid);
	}

	@Override
	public LigneValue createValue(IDocument iTaskDocument) {
		return new LigneValue(this, iTaskDocument);
	}

	@Override
	public String toString() {
		return "UID Ligne[" + uid + "]";
	}

	public void addCompletion(Completion completion) {
		this.completions.add(completion);
	}

	private String label;

	/**
	 * Returns an empty string when no label was set, never null.
	 */
	public String getLabel() {
		if (this.label == null)
			return "";
		return this.label;
	}

	public LigneUID setLabel(String label) {
		this.label = label;
		return this;
	}

	ArrayList<Completion> completions = new ArrayList<Completion>();

	public final List<Completion> getCompletions() {
		return Collections.unmodifiableList(completions);
	}
	/**
	 * Throws IndexOutOfBoundsException when i is outside the range of added completions.
	 */
	public final Completion getCompletion(int i) {
		return completions.get(i);
	}
	
	@Override
	public String getFormatterID() {
		return "key";
	}
	
	public String getKey() {
		if (completions.size() != 0) {
			return completions.get(0).getKeyStr();
		}
		return null;
	}
}
