package melmevan.table;

/**
 * Table parcourue ligne à ligne.
 */
public interface ITable<T> extends Iterable<ILigne<T>> {
}
