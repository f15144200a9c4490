package melmevan.service;

/**
 * Service de messages du lanceur ; sa classe sert de verrou commun aux signaux de redemarrage.
 */
public interface IMessage {
}
