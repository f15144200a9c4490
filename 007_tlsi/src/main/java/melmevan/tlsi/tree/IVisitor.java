package melmevan.tlsi.tree;

/**
 * Visiteur des noeuds d'un arbre (les éléments d'un document XML).
 */
public interface IVisitor<T> {
	void visit(T node);
}
