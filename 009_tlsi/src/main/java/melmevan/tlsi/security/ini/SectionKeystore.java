package melmevan.tlsi.security.ini;

/**
 * Section KEYSTORE du fichier ini des certificats. Aucune de ses clés n'est lue par le programme.
 */
public class SectionKeystore {
}
