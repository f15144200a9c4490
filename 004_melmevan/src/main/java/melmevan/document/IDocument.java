/*
 * Declares the contract for a tree of documents, each holding widgets keyed by IUid and child list
 * documents. Lookups run downward through the getDeep and find methods and upward through
 * getParent and getRoot. The contract also covers validation returning an Etat, focus callbacks,
 * transactions and named locks. Only the nested Lock class carries code here.
 */
package melmevan.document;

import melmevan.listener.Etat;
import melmevan.listener.element.IValue;
import melmevan.util.uid.IUid;

import java.util.List;

public interface IDocument extends IDocumentList {

	IDocument getDocument(IUid.DocUID uid);

	List<IUid.DocUID> keySetDocument();

	IDocument findDocument(INotificationBase source);

	IDocument findDocument(IUid.DocUID uid);

	IDocument findListDocument(IUid __uid, String idlist);

	List<? extends IDocument> findListDocuments(IUid __uid, String idlist);

	void focusGained(IValue iconteneur, Object data);

	void focusLost(IValue iconteneur, Object data);

	INotificationBase getNotification();

	IDocument getParent();

	IValue getWidget(IUid _id);

	List<? extends IValue> getWidgets();

	IValue getDeepWidget(IUid _id);

	List<IUid> keySetValue();

	<T> IValue createMetaData(IUid _id);

	void setValue(IUid _id, Object value);

	void setDeepValue(IUid _id, Object value);

	void registerWidget(IValue iconteneur);

	String getValue(IUid _id);

	String getDeepValue(IUid _id);

	IDocument getList(int idx);

	boolean removeList(IDocument child);

	Etat valid();

	void activation();

	IDocument getRoot();

	IValue getRootDeepWidget(IUid _id);

	void mapping();

	void clear();

	void runTransaction(Runnable runnable);

	boolean isRootTransaction();

	boolean isRootReceve();

	Etat callvalid();

	boolean addList(IDocument listitem);


	void remappingAll();

	void remapping();

	boolean isLock();

	boolean isLock(Lock... lock);

	void setLock(boolean isLock, Lock lock);

	/**
	 * Wraps a text label and is passed to setLock and isLock(Lock...). It does not override equals
	 * or hashCode, so two Locks built from the same text are not equal.
	 */
	public static class Lock {
		public Lock(String str) {
			text = str;
		}

		/**
		 * Set once by the constructor; a null str is stored as it is.
		 */
		final String text;

		public final String getStr() {
			return text;
		}
	}
}
