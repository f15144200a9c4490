package melmevan.listener.element;

import melmevan.listener.Etat;
import melmevan.listener.IActivationListener;
import melmevan.util.formater.Formater;
import melmevan.util.uid.IUid;

import java.util.Map;

/**
 * Valeur d'un champ d'un document : texte brut, lectures et écritures par identifiant de
 * formater, validation et activation.
 */
public interface IValue {

	IUid getUid();

	String getCurrentValue();

	Object getCurrentValue(String id);

	void setCurrentValue(String s);

	void setCurrentValue(String id, Object o);

	Map<String, Formater> getMap();

	void copie(IValue v);

	boolean isEmpty();

	void setDefaultValue();

	boolean isProtected();

	IActivationListener.ActivationState isActivation();

	void activation();

	void remapping();

	Etat isValid();
}
