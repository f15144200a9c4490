/*
 * Formatting modes that a FormatLigne element applies to its value.
 */
package melmevan.table.util;

public enum FEnum {
	text,ref,dateJJsMMsAAAA,dateJJMMAAAA,dateAAAAMMJJ,tp,mut,nouveau,crl_regime,crl_caisse,crl_tp,dateJJsMMsAAAAsHHsSS
}
