package melmevan.util.ins;

import melmevan.constant.IINS;
import melmevan.table.ILigne;
import melmevan.table.Table;
import melmevan.table.TableLocal;
import melmevan.util.ADRUtil;
import melmevan.util.EnumUtil;
import melmevan.util.GroupData;
import melmevan.util.ListGroupData;

import java.util.List;

/**
 * Identité INS : passage des groupes rendus par le service (traits, matricule) aux lignes des
 * tables d'identité envoyées au serveur.
 */
public class INSUtil {

	/**
	 * Statut d'un code (ou d'un nom de constante), null si inconnu.
	 */
	public static IINS.INS_ID_STATUT getStatutIdentite(String statut) {
		return EnumUtil.getEnumValue(IINS.INS_ID_STATUT.class, statut);
	}

	/**
	 * Copie sur la ligne les traits d'identité trouvés dans les groupes.
	 */
	public static void extractTraitRech(List<GroupData> lst, ILigne<?> ligne) {
		copie(lst, ligne, IINS.BLOC_TRAIT);
	}

	/**
	 * Copie sur la ligne le matricule INS et son OID trouvés dans les groupes.
	 */
	public static void extractIDRech(List<GroupData> lst, ILigne<?> ligne) {
		copie(lst, ligne, IINS.BLOC_ID);
	}

	/**
	 * Table d'une ligne d'identité (IINS.BLOC_IDENTITE) remplie des traits et du matricule ; le type,
	 * les dates et la source restent à renseigner.
	 */
	public static Table<?> buildTableIdentiteTraitID(List<GroupData> lst) {
		Table<?> tb = new TableLocal<Object>(IINS.BLOC_IDENTITE);
		ILigne<?> l = tb.createLine();
		extractTraitRech(lst, l);
		extractIDRech(lst, l);
		return tb;
	}

	/**
	 * Une ligne d'historique (IINS.BLOC_INS_HISTO) par groupe portant un trait ou un matricule.
	 */
	public static Table<?> buildTableHisto(List<GroupData> lst) {
		Table<?> tb = new TableLocal<Object>(IINS.BLOC_INS_HISTO);
		for (GroupData gd : lst) {
			ILigne<?> l = null;
			for (String col : IINS.BLOC_INS_HISTO) {
				String value = gd.getValueString(col);
				if (value != null) {
					if (l == null)
						l = tb.createLine();
					l.setValueString(col, value);
				}
			}
		}
		return tb;
	}

	/**
	 * Ligne de requête au téléservice construite sur la carte lue : pour INS1_RECH_CV, le
	 * bénéficiaire (NIR, naissance) et le numéro de série de la carte, comme la requête ADR.
	 */
	public static Table<?> extractLecINS(IINS.INS_WS ws, ListGroupData lst) {
		return ADRUtil.extractLECADR("", "", lst);
	}

	/**
	 * Pour chaque colonne, la première valeur trouvée dans les groupes ; une colonne absente des
	 * groupes n'est pas touchée.
	 */
	private static void copie(List<GroupData> lst, ILigne<?> ligne, String[] cols) {
		for (String col : cols) {
			for (GroupData gd : lst) {
				String value = gd.getValueString(col);
				if (value != null) {
					ligne.setValueString(col, value);
					break;
				}
			}
		}
	}
}
