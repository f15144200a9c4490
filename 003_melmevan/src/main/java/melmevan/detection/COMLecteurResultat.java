/*
 * Holds the detection outcome for one reader: its COM port, device description and link type,
 * taken from a LecteurCOM. It also keeps its reader number and the exception recorded when the
 * reader failed a test. getInfo turns these into one report line.
 */
package melmevan.detection;

import melmevan.SSVFunctionUtil.ErrorUtils;
import melmevan.exception.ExceptionMelmevan;
import melmevan.structure.LecteurCOMINI.LecteurCOM;

/**
 * COMLecteurResultat
 * <p>Object containing all results commands for a LecteurCOM
 *
 */
public class COMLecteurResultat {
  public enum TypeLiaison {
    SERIAL(" Port Série"), USB("USB"), UNKNOWN("Non reconnu");
    private String liaison;

    TypeLiaison(String type) {
      this.liaison = type;
    }

    @Override
    public String toString() {
      return liaison;
    }
  }

  private int COM;
  private String nomDevice;
  private TypeLiaison liaison;
  private int errorCode;
  private int lecteur;
  ExceptionMelmevan excLecteur;

  public COMLecteurResultat(LecteurCOM lecteurCOM) {
    COM = lecteurCOM.COM;
    nomDevice = lecteurCOM.deviceDesc;
    // The match ignores case, and an enumerator of "USB" or a service of "USBSER" gives USB; every
    // other value gives SERIAL, so the constructor never picks UNKNOWN.
    if (lecteurCOM.enumerateur.toUpperCase().equals("USB")
        || lecteurCOM.service.toUpperCase().equals("USBSER")) {
      liaison = TypeLiaison.USB;
    } else {
      liaison = TypeLiaison.SERIAL;
    }
    errorCode = 0;
    lecteur = 0;
    excLecteur = null;
  }

  void setLecteur(int lec) {
    lecteur = lec;
  }

  public int getCOM() {
    return COM;
  }

  /**
   * @return le code d'erreur des commandes SSV pour ce COM, 0 si aucune erreur enregistree
   */
  public int getErrorCode() {
    return errorCode;
  }

  public TypeLiaison getTypeLiaison() {
    return liaison;
  }

  String getNomDevice() {
    return nomDevice;
  }

  /**
   * @return vrai si lecteur accessible
   */
  public boolean isValid() {
    // A result stays valid until registerException is called.
    return excLecteur == null ? true : false;
  }

  public int getLecteur() {
    return lecteur;
  }

  public void registerException(ExceptionMelmevan e) {
    excLecteur = e;
    // After this, getErrorCode returns the exception's code instead of 0.
    errorCode = e.getCode();
  }

  public ExceptionMelmevan getException() {
    return excLecteur;
  }

  public String getInfo() {
    StringBuilder sb = new StringBuilder();
    sb.append(" recherche lecteur : COM");
    sb.append(COM);
    sb.append(" - Lecteur ");
    // For example, a valid reader 2 on COM4 produces " recherche lecteur : COM4 - Lecteur 2
    // valide, " followed by the device name and the link type.
    sb.append(isValid() ? lecteur + " valide" : "invalide: erreur "
        + ErrorUtils.formatSSVError(errorCode));
    sb.append(", ");
    sb.append(nomDevice);
    sb.append(", ");
    sb.append("liaison ");
    sb.append(liaison);
    return sb.toString();
  }
}
