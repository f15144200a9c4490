/*
 * Declares a certificate store: certificates are added and looked up by a String alias, a
 * revocation list is exposed, ICertChainProvider objects can be registered, and the chain's state
 * is reported as a CHAIN_STORE_STATE value.
 */
package melmevan.tlsi.security;

import melmevan.exception.ExceptionMelmevan;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

public interface ICertChainStore {
    public enum CHAIN_STORE_STATE {
        INACTIVE,LOADED,INVALID,VALID
    }

    public abstract String addNewCertificat(X509Certificate certificat) throws ExceptionMelmevan;

    public abstract X509Certificate getCertificat(String alias) throws ExceptionMelmevan;

    public abstract X509CRL getRevocationList() throws ExceptionMelmevan;

    public abstract void addChainProvider(ICertChainProvider provider);

    public abstract CHAIN_STORE_STATE getChainState();


}
