package melmevan.monitor.ui.model;

/**
 * Marque les dialogues des modèles du moniteur.
 */
public interface IModelConstante {
}
