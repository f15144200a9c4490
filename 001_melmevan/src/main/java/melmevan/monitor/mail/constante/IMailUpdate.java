package melmevan.monitor.mail.constante;

/**
 * Ligne de l'historique des mises a jour recues par mail.
 */
public interface IMailUpdate {
}
