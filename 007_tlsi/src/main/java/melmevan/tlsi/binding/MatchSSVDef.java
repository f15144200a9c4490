package melmevan.tlsi.binding;

import melmevan.filemanager.annotation.BindingCSV;
import melmevan.tlsi.constante.ITlsiConstante;
import melmevan.tlsi.tree.SSVTree.MatchSSV;
import melmevan.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Ligne du fichier CSV de correspondance TLSI vers SSV (avec une ligne de titres), un élément XML par ligne, dans
 * l'ordre du document : chemin;nbOcc;ssv;formater;defaut
 * <ul>
 * <li>chemin : le chemin de l'élément depuis la racine, "/Reponse/Beneficiaire/Nom" ; sa profondeur le rattache à la
 * ligne qui le précède ;</li>
 * <li>nbOcc : nombre maximal d'occurrences de l'élément (0 : ligne ignorée) ;</li>
 * <li>ssv : les champs qui reçoivent la valeur, "groupe.champ" séparés par des virgules ; avec plusieurs champs, les
 * occurrences successives vont à tour de rôle à chacun ;</li>
 * <li>formater, defaut : identifiants du formateur et de la valeur par défaut (MapFormaterID).</li>
 * </ul>
 */
public class MatchSSVDef {

	@BindingCSV(0)
	String chemin;
	@BindingCSV(1)
	int nbOcc;
	@BindingCSV(2)
	String ssv;
	@BindingCSV(3)
	String formaterID;
	@BindingCSV(4)
	String defautID;

	NodeMatchSSV nodeAdr;

	/**
	 * @return le noeud de l'élément de cette ligne (toujours le même)
	 */
	public NodeMatchSSV getNodeAdr() {
		if (nodeAdr == null) {
			List<String> noms = new ArrayList<String>();
			for (String s : StringUtils.notNull(chemin).split("/"))
				if (!s.trim().isEmpty())
					noms.add(s.trim());
			List<MatchSSV> lst = new ArrayList<MatchSSV>();
			for (String s : StringUtils.notNull(ssv).split(",")) {
				int idx = s.indexOf('.');
				if (idx > 0)
					lst.add(new MatchSSV(s.substring(0, idx).trim(), s.substring(idx + 1).trim()));
			}
			nodeAdr = new NodeMatchSSV(noms.isEmpty() ? "" : noms.get(noms.size() - 1), noms.size() - 1, nbOcc, lst,
					StringUtils.notNull(formaterID).trim(), StringUtils.notNull(defautID).trim());
		}
		return nodeAdr;
	}

	/**
	 * Chemin du noeud comme NodeUtil.getFullName le donne pour un élément XML : "//Reponse/Beneficiaire1/Nom".
	 */
	public static String buildName(NodeMatchSSV node, String sep) {
		StringBuilder sb = new StringBuilder(node.getName());
		for (NodeMatchSSV p = node.parent; p != null; p = p.parent)
			sb.insert(0, p.getName() + sep);
		return sb.insert(0, ITlsiConstante.rootPath).toString();
	}

	/**
	 * Noeud de l'arbre des éléments attendus. Une copie (occurrence occ > 0) porte le nom suffixé de son occurrence,
	 * "Nom1", et ses propres correspondances.
	 */
	public static class NodeMatchSSV {
		final String nom;
		final int level;
		final int nbOcc;
		final String formaterID;
		final String defautID;
		final List<MatchSSV> lstSSV;
		int occ;
		NodeMatchSSV parent;
		final List<NodeMatchSSV> children = new ArrayList<NodeMatchSSV>();

		NodeMatchSSV(String nom, int level, int nbOcc, List<MatchSSV> lstSSV, String formaterID, String defautID) {
			this.nom = nom;
			this.level = level;
			this.nbOcc = nbOcc;
			this.lstSSV = lstSSV;
			this.formaterID = formaterID;
			this.defautID = defautID;
		}

		public String getName() {
			return occ > 0 ? nom + occ : nom;
		}

		public List<NodeMatchSSV> getChildren() {
			return children;
		}

		public void addChildren(NodeMatchSSV child) {
			children.add(child);
		}

		public void setParent(NodeMatchSSV parent) {
			this.parent = parent;
		}

		/**
		 * @return la profondeur (0 pour la racine)
		 */
		public int getLevel() {
			return level;
		}

		/**
		 * @return ce noeud ou son ascendant de profondeur level, null s'il n'y en a pas
		 */
		public NodeMatchSSV getAncestor(int level) {
			NodeMatchSSV n = this;
			while (n != null && n.level != level)
				n = n.parent;
			return n;
		}

		public int getNbOcc() {
			return nbOcc;
		}

		/**
		 * @return une copie sans parent ni enfant pour l'occurrence occ, avec ses propres correspondances
		 */
		public NodeMatchSSV getCopy(int occ) {
			List<MatchSSV> lst = new ArrayList<MatchSSV>();
			for (MatchSSV mc : lstSSV)
				lst.add(mc.getCopy());
			NodeMatchSSV cpy = new NodeMatchSSV(nom, level, nbOcc, lst, formaterID, defautID);
			cpy.occ = occ;
			return cpy;
		}

		/**
		 * Copie les descendants de ce noeud sous dest.
		 */
		public void copyTree(NodeMatchSSV dest) {
			for (NodeMatchSSV child : children) {
				NodeMatchSSV cpy = child.getCopy(child.occ);
				dest.addChildren(cpy);
				cpy.setParent(dest);
				child.copyTree(cpy);
			}
		}

		public List<MatchSSV> getLstSSV() {
			return lstSSV;
		}

		/**
		 * Rang (à partir de 1) de ce noeud parmi toutes les occurrences de son élément, les occurrences de ses
		 * ascendants comprises : sous Beneficiaire1 (2 occurrences au plus), Nom2 (3 au plus) a le rang 1*3+2+1 = 6.
		 */
		public int buildPathOcc() {
			return (parent == null ? 0 : (parent.buildPathOcc() - 1) * nbOcc) + occ + 1;
		}

		public String getDefautID() {
			return defautID;
		}

		public String getFormaterID() {
			return formaterID;
		}
	}
}
