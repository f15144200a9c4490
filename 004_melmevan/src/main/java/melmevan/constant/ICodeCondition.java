package melmevan.constant;

/**
 * Champs des conditions de codage, parcourus par le contrôle des forçages (FieldCorresp).
 */
public interface ICodeCondition {
}
