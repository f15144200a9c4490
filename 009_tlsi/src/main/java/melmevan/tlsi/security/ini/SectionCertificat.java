package melmevan.tlsi.security.ini;

/**
 * Section CERTIFICAT du fichier ini des certificats. Aucune de ses clés n'est lue par le programme.
 */
public class SectionCertificat {
}
