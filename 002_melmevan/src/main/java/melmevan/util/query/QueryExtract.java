/*
 * Splits the columns of an input table, whose header names read "table:column", into per-group
 * index records, and copies rows into a new output table in one of three layouts. Each constructor
 * reads the header once through parseEntete, which fills lstsegidx_in with SegIdx entries sorted
 * by group id. Each extraction picks the groups to emit into lstsegidx_out, then runs addLigne
 * once per input row. updateCol reuses tout and lstsegidx_out from the last extraction to find an
 * output cell, extracting all groups first if nothing was extracted. Static helpers read pk_/fk_
 * key columns straight from a table's header.
 */
package melmevan.util.query;

import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.QueryExtractException;
import melmevan.service.IDefinitionBlock;
import melmevan.service.ServiceManager;
import melmevan.structure.DefinitionBlocExt;
import melmevan.table.ILigne;
import melmevan.table.Table;
import melmevan.table.TableDb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class QueryExtract {

	/**
	 * formats de sortie des données de la table
	 */
	public enum EXTRACT_FORMAT {
		/**
		 * une ligne par segment, la première colonne contient le nom du segment
		 */
		SEGMENT,
		/**
		 * une ligne par segment, sans colonne de nom de segment
		 */
		ENTETE,
		/**
		 * une seule ligne par occurrence, chaque valeur au format nom=valeur
		 */
		NAME_VALUE
	}

	/**
	 * Supplies group ids (getBlock) and column definitions (lireCSV), used only when every group
	 * of the header is loaded.
	 */
	protected IDefinitionBlock definitionBlockService = null;

	/**
	 * One column group: for each kept input column it records the input index, the lowercase name
	 * and the output position, in three parallel lists.
	 */
	private class SegIdx implements Comparable<SegIdx> {
		private List<DefinitionBlocExt> blocdef;
		/**
		 * Zero means the group has no definition, so columns get output positions in the order
		 * they are added.
		 */
		int blocsize;

		private String grpname;
		/**
		 * Id from the definition service, or 0 for groups chosen by name; ties keep their
		 * insertion order because Collections.sort is stable.
		 */
		int grpid;
		// position de chaque colonne dans la définition du bloc (ou ordre d'ajout si pas de définition)
		private List<Integer> tableidx;
		private List<Integer> colidx_in;
		private List<String> colnames;

		/**
		 * Left at 0 when the group has no pk_ column.
		 */
		private int pkidx_in;
		/**
		 * Parallel to fkgrpnames: input index of each fk_ column and the lowercase group name it
		 * refers to.
		 */
		private List<Integer> fkidx_in;
		private List<String> fkgrpnames;

		public SegIdx(String groupName, int groupnum, List<DefinitionBlocExt> bl) {
			grpname = groupName;
			grpid = groupnum;
			blocdef = new LinkedList<DefinitionBlocExt>();
			blocdef.addAll(bl);
			blocsize = bl.size();
			tableidx = new LinkedList<Integer>();
			colidx_in = new LinkedList<Integer>();
			colnames = new LinkedList<String>();

			fkidx_in = new LinkedList<Integer>();
			fkgrpnames = new LinkedList<String>();
		}

		public String getGrpname() {
			return grpname;
		}

		public List<Integer> getTableIdx() {
			return tableidx;
		}

		public List<Integer> getIdxIn() {
			return colidx_in;
		}

		/**
		 * Returns the position in the parallel lists, not an output column, or -1 if absent; names
		 * are stored lowercase, so the lookup ignores case.
		 */
		public int getIdxOut(String nomCol) {
			return colnames.indexOf(nomCol.toLowerCase());
		}

		/**
		 * Maps a column name to its index in the input header, or -1 when the group does not keep
		 * it.
		 */
		public int getIdxIn(String nomCol) {
			int c = colnames.indexOf(nomCol.toLowerCase());
			return (c >= 0) ? colidx_in.get(c) : c;
		}

		public List<String> getColnames() {
			return colnames;
		}

		public List<Integer> getFkidx() {
			return fkidx_in;
		}

		public List<String> getFkGrpnames() {
			return fkgrpnames;
		}

		public int getPkIdx() {
			return pkidx_in;
		}

		/**
		 * pk_ and fk_ columns are only recorded as keys, never added to colnames, so they never
		 * reach the output. A pk_ suffix must name this group (CLIENT accepts pk_client) or the
		 * call throws. A defined group places a column at the index of the definition entry with
		 * the same id and throws for unknown names.
		 */
		public void add(String columName, int col) throws QueryExtractException {
			columName = columName.toLowerCase();
			if (columName.startsWith("pk_")) {
				if (!grpname.equalsIgnoreCase(columName.substring(3))) {
					throw new QueryExtractException(" Format invalide - clé primaire : " + columName + " - groupe :" + grpname, null);
				}
				pkidx_in = col;
			} else if (columName.startsWith("fk_")) {
				fkidx_in.add(col);
				fkgrpnames.add(columName.substring(3));
			} else if (blocsize == 0) {
				colidx_in.add(col);
				colnames.add(columName);
				tableidx.add(tableidx.size());
			} else {
				for (int i = 0; i < blocsize; i++) {
					String ident = blocdef.get(i).getId();
					if (ident.equalsIgnoreCase(columName)) {
						colnames.add(columName);
						colidx_in.add(col);
						tableidx.add(i);
						return;
					}
				}
				throw new QueryExtractException(" colonne inconnue: " + columName + " - groupe :" + grpname, null);
			}
		}

		@Override
		public int compareTo(SegIdx o) {
			// Orders groups by ascending group id.
			return this.grpid - o.grpid;
		}
	}

	/**
	 * lstsegidx_in holds every parsed group; lstsegidx_out holds the groups of the last extraction
	 * in emission order, read by addLigne and updateCol.
	 */
	List<SegIdx> lstsegidx_in;
	List<SegIdx> lstsegidx_out;

	Table<?> tin;
	/**
	 * Last output table, kept so updateCol can edit it.
	 */
	Table<?> tout;

	EXTRACT_FORMAT format;

	/**
	 * Loads every group known to the definition service and emits in SEGMENT format; throws if no
	 * definition service is registered.
	 */
	public QueryExtract(Table<?> tablein) throws ExceptionMelmevan {
		definitionBlockService = ServiceManager.getInstance().get(IDefinitionBlock.class);
		if (definitionBlockService == null) {
			throw new QueryExtractException("Pas de service : Aucune instance de CSVDefinitionBloc", null);
		}
		init(tablein);
		// An empty list loads every header group whose block id is nonzero.
		parseEntete(new ArrayList<String>(0));
		format = EXTRACT_FORMAT.SEGMENT;
	}

	/**
	 * Extraction des données par groupe de colonnes d'une liste de tables (ou tous les groupes si vide) en Table
	 * 
	 * @param tablein
	 * @param lstTable
	 *            liste des tables à extraire : vide = toutes les tables
	 * @param form
	 *            format de sortie de l'extraction
	 * @throws ExceptionMelmevan
	 */
	public QueryExtract(Table<?> tablein, List<String> lstTable, EXTRACT_FORMAT form) throws ExceptionMelmevan {
		definitionBlockService = ServiceManager.getInstance().get(IDefinitionBlock.class);
		init(tablein);
		parseEntete(lstTable);
		format = form;
	}

	/**
	 * Must run before parseEntete, which appends to lstsegidx_in.
	 */
	private void init(Table<?> tablein) {
		tin = tablein;
		lstsegidx_in = new LinkedList<SegIdx>();
		lstsegidx_out = new LinkedList<SegIdx>();
	}

	/**
	 * Extraction des données par colonne d'une liste de tables (ou tous les groupes si vide)
	 * 
	 * @param tablein
	 * @param lstTable
	 *            liste des tables à extraire
	 * @param lstColonnes
	 *            liste des colonnes à extraire
	 * @param form
	 *            format de sortie d'extraction
	 * @throws ExceptionMelmevan
	 */
	public QueryExtract(Table<?> tablein, List<String> lstTable, List<String> lstColonnes, EXTRACT_FORMAT form) throws ExceptionMelmevan {
		definitionBlockService = ServiceManager.getInstance().get(IDefinitionBlock.class);
		init(tablein);
		parseEntete(lstTable, lstColonnes);
		format = form;
	}

	/**
	 * Lit l'entête (colonnes au format table:colonne) et regroupe les colonnes demandées par table. Si lstTable.isEmpty : tous les groupes sont chargés Sinon seuls les groupes de la liste sont chargés
	 * 
	 * @param lstTable
	 *            liste des tables à extraire.
	 * @param lstColonnes
	 *            liste des colonnes à extraire.
	 * @throws ExceptionMelmevan
	 */
	private void parseEntete(List<String> lstTable, List<String> lstColonnes) throws ExceptionMelmevan {
		String[] nomTblCol = tin.copieEntete();
		int c;
		List<String> lstTblCol = new ArrayList<String>(nomTblCol.length);
		Map<String, SegIdx> grpmap = new HashMap<String, SegIdx>();
		for (c = 0; c < nomTblCol.length; c++) {
			String[] tablecol = parseName(nomTblCol[c]);
			lstTblCol.add(tablecol[1]);
		}
		SegIdx segidx;
		for (String col : lstColonnes) {
			c = lstTblCol.indexOf(col);
			if (c >= 0) {
				String[] tablecol = parseName(nomTblCol[c]);
				String nomtable = tablecol[0].toUpperCase();
				String nomCol = tablecol[1];
				if (lstColonnes.contains(tablecol[1])) {
					segidx = grpmap.get(nomtable);
					if (segidx == null) {
						// With no table list, the group id comes from the service and id 0 skips
						// the group. Otherwise the group must appear in lstTable, compared in
						// upper case, and gets id 0 and no definition, so its columns keep request
						// order.
						if (lstTable.isEmpty()) {
							int id = definitionBlockService.getBlock(nomtable);
							if (id != 0) {
								List<DefinitionBlocExt> blocdef = definitionBlockService.lireCSV(id);
								segidx = new SegIdx(nomtable, id, blocdef);
							} else {
								continue;
							}
						} else {
							List<DefinitionBlocExt> empty = new ArrayList<DefinitionBlocExt>(0);
							if (lstTable.contains(nomtable)) {
								segidx = new SegIdx(nomtable, 0, empty);
							} else {
								continue;
							}
						}
						grpmap.put(nomtable, segidx);
					}
					segidx.add(nomCol, c);
				}
			}
		}
		for (SegIdx sgx : grpmap.values()) {
			lstsegidx_in.add(sgx);
		}
		// Sorting by group id fixes the default emission order of the groups.
		Collections.sort(lstsegidx_in);
	}

	/**
	 * Same grouping as the column-filtered variant, but applied to every header column in header
	 * order.
	 */
	private void parseEntete(List<String> lstTable) throws ExceptionMelmevan {
		String[] nomTblCol = tin.copieEntete();
		int c;
		Map<String, SegIdx> grpmap = new HashMap<String, SegIdx>();
		for (c = 0; c < nomTblCol.length; c++) {
			String[] tablecol = parseName(nomTblCol[c]);
			String nomtable = tablecol[0].toUpperCase();
			String nomCol = tablecol[1];
			SegIdx segidx = grpmap.get(nomtable);
			if (segidx == null) {
				if (lstTable.isEmpty()) {
					int id = definitionBlockService.getBlock(nomtable);
					if (id != 0) {
						List<DefinitionBlocExt> blocdef = definitionBlockService.lireCSV(id);
						segidx = new SegIdx(nomtable, id, blocdef);
					} else {
						continue;
					}
				} else {
					List<DefinitionBlocExt> empty = new ArrayList<DefinitionBlocExt>(0);
					if (lstTable.contains(nomtable)) {
						segidx = new SegIdx(nomtable, 0, empty);
					} else {
						continue;
					}
				}
				grpmap.put(nomtable, segidx);
			}
			segidx.add(nomCol, c);
		}
		for (SegIdx sgx : grpmap.values()) {
			lstsegidx_in.add(sgx);
		}
		Collections.sort(lstsegidx_in);
	}

	/**
	 * Splits at the first colon, upper-casing the table part and keeping the column part's case:
	 * "cli:Nom" gives {"CLI","Nom"}. A missing colon or a leading colon throws.
	 */
	private static String[] parseName(String name) throws QueryExtractException {
		String[] tablecol;
		int end = name.indexOf(":");
		if (end > 0 && end != name.length()) {
			tablecol = new String[] { name.substring(0, end).toUpperCase(), name.substring(end + 1, name.length()) };
		} else {
			throw new QueryExtractException("Format de nom de colonne incorrect: " + name, null);
		}
		return tablecol;
	}

	public Table<?> getTableIn() {
		return tin;
	}

	private SegIdx getSegIdx(List<SegIdx> lst, String nomTable) throws QueryExtractException {
		return lst.get(indexOf(lst, nomTable));
	}

	/**
	 * Matching ignores the case of nomTable because group names are stored in upper case; an
	 * unknown table throws instead of returning -1.
	 */
	private int indexOf(List<SegIdx> lst, String nomTable) throws QueryExtractException {
		for (int index = 0; index < lst.size(); index++) {
			if (nomTable.toUpperCase().equals(lst.get(index).getGrpname())) {
				return index;
			}
		}
		throw new QueryExtractException(" table absente : " + nomTable, null);
	}

	/**
	 * Searches groups in sorted order and the first group holding the column wins; a null cell is
	 * returned as "".
	 */
	public String getColIn(int numligne, String nomColonne) throws QueryExtractException {
		int colidx = -1;
		for (SegIdx segidx : lstsegidx_in) {
			colidx = segidx.getIdxIn(nomColonne);
			if (colidx >= 0) {
				break;
			}
		}
		if (colidx < 0) {
			throw new QueryExtractException("colonne absente : " + nomColonne);
		} else {
			String ret = tin.getValueString(numligne, colidx);
			return (ret == null) ? "" : ret;
		}
	}

	/**
	 * Looks in the named group only, so it can tell apart columns that share a name across groups.
	 */
	public String getColIn(int numligne, String nomTable, String nomColonne) throws QueryExtractException {
		SegIdx segidx = getSegIdx(lstsegidx_in, nomTable);
		int colidx = segidx.getIdxIn(nomColonne);
		if (colidx < 0) {
			throw new QueryExtractException("colonne absente : " + nomColonne + " - table :" + nomTable, null);
		} else {
			String ret = tin.getValueString(numligne, colidx);
			return (ret == null) ? "" : ret;
		}
	}

	/**
	 * A null list emits every group in sorted order. A given list emits the groups in its own
	 * order, may repeat a group and throws on an unknown name.
	 */
	private void buildSegIdxOut(List<String> lstseg) throws QueryExtractException {
		lstsegidx_out.clear();
		if (lstseg != null) {
			for (String nomTable : lstseg) {
				lstsegidx_out.add(getSegIdx(lstsegidx_in, nomTable));
			}
		} else {
			// tous les groupes
			lstsegidx_out.addAll(lstsegidx_in);
		}
	}

	/**
	 * Extraction de la table pour les groupes de colonnes donnés (tous les groupes si null)
	 * 
	 * @param lstseg
	 *            liste des groupes dans l'ordre d'extraction
	 * @return
	 * @throws QueryExtractException
	 */
	public Table<?> extractTable(List<String> lstseg) throws QueryExtractException {
		// The output starts with an empty header; addLigne adds the rows for each input row.
		buildSegIdxOut(lstseg);

		String[] entete = new String[] {};
		tout = new TableDb<String>(entete);
		for (ILigne<?> lin : tin.getLignes()) {
			addLigne(lin, tout);
		}
		return tout;
	}

	/**
	 * Extraction de la table pour tous les groupes de colonnes
	 * 
	 * @return
	 * @throws QueryExtractException
	 */
	public Table<?> extractTable() throws QueryExtractException {
		return extractTable(null);
	}

	public Table<?> extractTable(int numligne, List<String> lstseg) throws QueryExtractException {
		buildSegIdxOut(lstseg);

		ILigne<?> lin;
		String[] entete = new String[] {};
		tout = new TableDb<String>(entete);

		// Only the requested input row is copied, so the output holds the rows of that one input
		// row.
		lin = tin.getDataLignes(numligne);
		addLigne(lin, tout);
		return tout;
	}

	public Table<?> extractTable(int numligne) throws QueryExtractException {
		return extractTable(numligne, null);
	}

	/**
	 * SEGMENT and ENTETE write one output row per group per input row, so the target row is
	 * nbtables*numligne+numtable. With 3 groups, input row 2 and group index 1, that is row 7.
	 * SEGMENT shifts the column by one for the group-name column. NAME_VALUE writes one row per
	 * input row and stores "name=value".
	 */
	public Table<?> updateCol(int numligne, String nomTable, String nomColonne, String value) throws QueryExtractException {
		// With no prior extraction, every group is extracted so the indexes below refer to a full
		// output.
		if (tout == null) {
			extractTable();
		}
		int nbtables = lstsegidx_out.size();
		int numtable = indexOf(lstsegidx_out, nomTable);
		SegIdx segidx = lstsegidx_out.get(numtable);
		int colidx = segidx.getIdxOut(nomColonne);
		int outidx = segidx.getTableIdx().get(colidx);
		int offset;

		switch (format) {
		case SEGMENT:
			tout.setValueString(nbtables * numligne + numtable, 1 + outidx, value);
			break;
		case ENTETE:
			tout.setValueString(nbtables * numligne + numtable, outidx, value);
			break;
		case NAME_VALUE:
			offset = 0;
			// The column offset is the number of kept columns of all preceding groups, matching
			// the offset that addLigne accumulates.
			for (int t = 0; t < numtable; t++) {
				offset += lstsegidx_out.get(t).getIdxIn().size();
			}
			tout.setValueString(numligne, offset + outidx, segidx.getColnames().get(colidx) + "=" + value);
			break;
		}
		return tout;
	}

	/**
	 * Checks each group's own name first, case-sensitively against the upper-case names, then its
	 * fk_ references. Returns "" when no group matches.
	 */
	public String getKey(String nomTable, int numligne) {
		String key = "";
		int index, col = -1;
		// recherche nomTable parmi les tables et les fk
		for (SegIdx segidx : lstsegidx_in) {
			if (nomTable.equals(segidx.getGrpname())) {
				col = segidx.getPkIdx();
				break;
			} else {
				index = segidx.getFkGrpnames().indexOf(nomTable);
				if (index >= 0) {
					col = segidx.getFkidx().get(index);
					break;
				}
			}
		}
		if (col >= 0) {
			key = tin.getValueString(numligne, col);
		}
		return key;
	}

	/**
	 * SEGMENT and ENTETE create one output line per group. SEGMENT puts the group name in column 0
	 * and data at 1 plus the output position, while ENTETE omits the name. NAME_VALUE fills a
	 * single line shared by all groups.
	 */
	private void addLigne(ILigne<?> lin, Table<?> tblout) {
		ILigne<?> lout = null;
		int offset = 0;
		for (SegIdx segidx : lstsegidx_out) {
			switch (format) {
			case SEGMENT:
				lout = tblout.createLine();
				String segname = segidx.getGrpname();
				lout.setValueString(0, segname);

				for (int f = 0; f < segidx.getIdxIn().size(); f++) {
					String val = lin.getValueString(segidx.getIdxIn().get(f));
					lout.setValueString(1 + segidx.getTableIdx().get(f), val);
				}
				break;
			case ENTETE:
				lout = tblout.createLine();
				segidx.getGrpname();

				for (int f = 0; f < segidx.getIdxIn().size(); f++) {
					String val = lin.getValueString(segidx.getIdxIn().get(f));
					lout.setValueString(segidx.getTableIdx().get(f), val);
				}
				break;
			case NAME_VALUE:
				// The line is created for the first group only; later groups append to it.
				if (lout == null) {
					lout = tblout.createLine();
				}
				segidx.getGrpname();
				for (int f = 0; f < segidx.getIdxIn().size(); f++) {
					String val = lin.getValueString(segidx.getIdxIn().get(f));
					lout.setValueString(offset + segidx.getTableIdx().get(f), segidx.getColnames().get(f) + "=" + val);
				}
				// Shifts the next group's columns past this group's kept columns, so with groups
				// of 2 and 3 columns the second starts at column 2.
				offset += segidx.getIdxIn().size();
				break;
			}
		}
	}

	/**
	 * Returns the column part of the first header name equal to pk_<nomTable> or fk_<nomTable>,
	 * ignoring case, or "" if none.
	 */
	public static String getKeyName(Table<?> tablerec, String nomTable) throws QueryExtractException {
		String key = "";
		String[] tablecol, entete;
		int c;
		entete = tablerec.copieEntete();
		for (c = 0; c < entete.length; c++) {
			tablecol = parseName(entete[c]);
			if (tablecol[1].equalsIgnoreCase("pk_" + nomTable) || tablecol[1].equalsIgnoreCase("fk_" + nomTable)) {
				key = tablecol[1];
				break;
			}
		}
		return key;
	}

	/**
	 * Same header scan as getKeyName, but returns that column's value in row numligne.
	 */
	public static String getKey(Table<?> tablerec, String nomTable, int numligne) throws QueryExtractException {
		String key = "";
		String[] tablecol, entete;
		int c;
		entete = tablerec.copieEntete();
		for (c = 0; c < entete.length; c++) {
			tablecol = parseName(entete[c]);
			if (tablecol[1].equalsIgnoreCase("pk_" + nomTable) || tablecol[1].equalsIgnoreCase("fk_" + nomTable)) {
				key = tablerec.getValueString(numligne, c);
				break;
			}
		}
		return key;
	}

	/**
	 * getTableNamesWithKey renvoit la liste des tables contenus dans une Table. Elles sont repérées dans l'entete par les noms de colonnes pk_nomTable ou fk_nomTable
	 * 
	 * @param tablerec
	 * @return liste des nomTable, tries dans l'ordre de la table.
	 * @throws QueryExtractException
	 */
	public static List<String> getTableNamesWithKey(Table<?> tablerec) throws QueryExtractException {
		List<String> lsttablenames = new LinkedList<String>();
		String[] entete = tablerec.copieEntete();
		String[] prefix = new String[] { "pk_", "fk_" };
		int c;
		for (c = 0; c < entete.length; c++) {
			String[] tablecol = parseName(entete[c]);
			for (String pref : prefix) {
				if (tablecol[1].startsWith(pref)) {
					lsttablenames.add(tablecol[1].substring(pref.length()));
				}
			}
		}
		return lsttablenames;
	}

	/**
	 * Extraction au format ENTETE des tables et colonnes données, l'entête de la table produite étant lstcolumns
	 * 
	 * @param tb_query
	 * @param lsttable
	 * @param lstcolumns
	 * @return
	 * @throws ExceptionMelmevan
	 */
	@SuppressWarnings("unchecked")
	public static Table<Object> getViewTable(Table<Object> tb_query, String[] lsttable, String[] lstcolumns) throws ExceptionMelmevan {
		QueryExtract jf_extract;
		jf_extract = new QueryExtract(tb_query, Arrays.asList(lsttable), Arrays.asList(lstcolumns), QueryExtract.EXTRACT_FORMAT.ENTETE);
		Table<Object> tb = (Table<Object>) jf_extract.extractTableWithEntete(Arrays.asList(lsttable), lstcolumns);

		return tb;
	}

	/**
	 * With no column names, every column of the listed tables is kept and the output header is
	 * empty; otherwise only the named columns are kept and they form the header.
	 */
	public static Table<?> getTable(Table<?> tb_query, String[] lsttable, String... lstcolumns) throws ExceptionMelmevan {
		QueryExtract tb_extract;
		tb_extract = (lstcolumns.length > 0) ? new QueryExtract(tb_query, Arrays.asList(lsttable), Arrays.asList(lstcolumns), QueryExtract.EXTRACT_FORMAT.ENTETE) : new QueryExtract(tb_query,
				Arrays.asList(lsttable), QueryExtract.EXTRACT_FORMAT.ENTETE);
		return tb_extract.extractTableWithEntete(Arrays.asList(lsttable), lstcolumns);
	}

	/**
	 * Same as extractTable but the output table gets the caller's header instead of an empty one.
	 */
	private Table<?> extractTableWithEntete(List<String> lstseg, String[] entete) throws QueryExtractException {

		buildSegIdxOut(lstseg);

		tout = new TableDb<String>(entete);
		for (ILigne<?> lin : tin.getLignes()) {
			addLigne(lin, tout);
		}
		return tout;
	}
}
