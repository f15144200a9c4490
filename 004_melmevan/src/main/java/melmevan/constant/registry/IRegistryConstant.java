package melmevan.constant.registry;

/**
 * Marque les classes qui lisent les valeurs de la base de registre du poste (service IRegistryAccess).
 */
public interface IRegistryConstant {
}
