package melmevan.document;

import melmevan.util.uid.IUid;

import java.util.List;

/**
 * Un document nommé et la liste de ses documents fils.
 */
public interface IDocumentList {

	IUid getName();

	int listSize();

	List<? extends IDocument> getList();
}
