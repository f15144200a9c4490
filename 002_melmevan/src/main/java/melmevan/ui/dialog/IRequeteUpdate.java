package melmevan.ui.dialog;

import melmevan.util.param.RequeteParametreePage;

/**
 * Edite les filtres d'une requête paginée ; true quand ils ont changé.
 */
public interface IRequeteUpdate {

	boolean update(RequeteParametreePage rpp);
}
