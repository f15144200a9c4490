/*
 * Declares two string keys, "Adresse" and "Lecteur", and nothing else.
 */
package melmevan.constant;

public interface IConfigLecteur {

    String CONFIG_LECTEUR_ADRESSE = "Adresse";
    String CONFIG_LECTEUR_NUMERO_LECTEUR = "Lecteur";

}
