package melmevan.util.uid.completion;

import melmevan.document.IDocument;
import melmevan.exception.ExceptionMelmevan;
import melmevan.util.StringUtils;
import melmevan.util.param.Parametre;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Complétion d'un champ par une liste du serveur : la commande, la colonne de la clé, les
 * arguments lus dans le document et les champs recopiés depuis la ligne trouvée.
 */
public class Completion {

	/**
	 * non : pas de validation ; vide : une clé saisie doit être trouvée ; obligatoire : la clé
	 * doit en plus être saisie.
	 */
	public enum Valid {
		non, vide, obligatoire
	}

	private final String requete;
	private final String keyStr;
	private final boolean table;
	private final Valid validation;
	private final List<ArgCompletionAbstract> args = new ArrayList<>();
	private final List<MapField> mapFields = new ArrayList<>();

	/**
	 * @param table
	 *            true quand la requête avec la clé rend la seule ligne cherchée ; false quand elle
	 *            rend la liste où la ligne est cherchée par sa clé
	 */
	public Completion(String requete, String keyStr, boolean table, Valid validation) {
		this.requete = requete;
		this.keyStr = keyStr;
		this.table = table;
		this.validation = validation;
	}

	public final Completion addArg(ArgCompletionAbstract arg) {
		args.add(arg);
		return this;
	}

	public final Completion addMapField(MapField mapField) {
		mapFields.add(mapField);
		return this;
	}

	public final Valid getValidation() {
		return validation;
	}

	public final boolean isTable() {
		return table;
	}

	public final String getKeyStr() {
		return keyStr;
	}

	public final List<ArgCompletionAbstract> getArgs() {
		return Collections.unmodifiableList(args);
	}

	public final List<MapField> getMapFields() {
		return Collections.unmodifiableList(mapFields);
	}

	/**
	 * La commande avec un paramètre par argument non vide, puis la clé filtre quand elle n'est pas
	 * null (Parametre.buildRequete).
	 */
	public String buildRequete(Object filtre, IDocument doc) throws ExceptionMelmevan {
		List<Parametre> p = new ArrayList<>();
		for (ArgCompletionAbstract arg : args) {
			String v = arg.getValue(doc);
			if (!StringUtils.isEmpty(v))
				p.add(new Parametre(arg.getName()).setValue(v));
		}
		if (filtre != null)
			p.add(new Parametre(keyStr).setValue(filtre.toString()));
		return Parametre.buildRequete(requete, p.toArray(new Parametre[p.size()]));
	}

	/**
	 * Requête pour retrouver la ligne d'une clé : la clé n'est envoyée qu'aux complétions "table".
	 */
	public String buildRequeteKey(String key, IDocument doc) throws ExceptionMelmevan {
		return buildRequete(table ? key : null, doc);
	}
}
