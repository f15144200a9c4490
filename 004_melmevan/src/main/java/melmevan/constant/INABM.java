package melmevan.constant;

/**
 * Noms des champs de la nomenclature NABM, repris par IFormatConstant.
 */
public interface INABM {
}
