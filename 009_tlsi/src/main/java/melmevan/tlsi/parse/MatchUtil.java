package melmevan.tlsi.parse;

import melmevan.tlsi.tree.SSVTree.MatchSSV;
import melmevan.util.GroupData;

/**
 * Report des valeurs XML dans les groupes de données SSV.
 */
public class MatchUtil {

	/**
	 * Range value dans le champ de gd que désigne mc (identifiant du champ dans la définition du groupe).
	 */
	public static void setValue(GroupData gd, MatchSSV mc, String value) {
		gd.set(mc.getChamp(), value == null ? "" : value);
	}
}
