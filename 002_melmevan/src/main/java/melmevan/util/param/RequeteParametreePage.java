/*
 * Builds paged list requests from a parameter enum. The constructor finds the constants for count,
 * offset and limit, and the setters store values and push them into the inherited parameter state
 * through update. buildRequete assembles the command from the set parameters and forces the three
 * paging ones to the values passed in. getSize, testSize and getList send the built request to the
 * IListManager service and read counts or rows from the returned Table; errors are printed and
 * turned into 0 or an empty table.
 */
package melmevan.util.param;

import melmevan.service.IListManager;
import melmevan.service.ServiceManager;
import melmevan.table.ILigne;
import melmevan.table.Table;
import melmevan.table.TableManager;
import melmevan.table.util.SortTable;

import java.util.ArrayList;
import java.util.Comparator;

public class RequeteParametreePage extends RequeteParametree {

	public final static String COMPTEUR = "Compteur";

	IEnumParametreRange pCount = null;
	IEnumParametreRange pLimit = null;
	IEnumParametreRange pOffset = null;

	Comparator<ILigne<?>> sortSelection;

	public RequeteParametreePage(
			Class<? extends Enum<? extends IEnumParametreRange>> clazz,
			String cmd) {
		super(clazz, cmd);
		// If several constants claim a role the last one wins; if none does, the field stays null
		// and buildRequete fails when it reads its name.
		for (Enum<? extends IEnumParametreRange> eiepr : clazz
				.getEnumConstants()) {
			IEnumParametreRange iepr = (IEnumParametreRange) eiepr;
			if (iepr.isCount())
				pCount = iepr;
			if (iepr.isOffset())
				pOffset = iepr;
			if (iepr.isLimit())
				pLimit = iepr;
		}
	}

	boolean countmode = false;
	boolean countReq = false;

	public final boolean isCountmode() {
		return countmode;
	}

	public final void setCountmode(boolean countmode) {
		this.countmode = countmode;
		String value = countmode ? "1" : "0";
		this.update(pCount, value);
	}

	public final void setCountReq(boolean countReq) {
		this.countReq = countReq;
	}

	public boolean isCountReq() {
		return countReq;
	}

	public int extractCount(Table<?> tb) {
		if (countReq) {
			// The count comes from the Compteur column of the first row; an empty table gives 0,
			// and -1 means no count was requested.
			return tb.size() > 0 ? tb.getValueInt(0, COMPTEUR) : 0;
		} else return -1;
	}

	// Offset
	public int offset;

	public final int getOffset() {
		return offset;
	}

	public final void setOffset(int offset) {
		this.offset = offset;
		this.update(pOffset, Integer.toString(offset));
	}

	// Limit
	public int limit;

	public final int getLimit() {
		return limit;
	}

	public final void setLimit(int limit) {
		this.limit = limit;
		// A negative limit clears the parameter instead of sending a number.
		if (limit < 0)
			this.update(pLimit, null);
		else
			this.update(pLimit, Integer.toString(limit));
	}

	public final RequeteParametreePage setSortSelection(Comparator<ILigne<?>> sortSelection) {
		this.sortSelection = sortSelection;
		return this;
	}

	// a partir des 3 parametres COUNT, LIMITE, OFFSET
	// change les valeurs

	@Deprecated
	public final String requeteSize() {
		return buildRequete("1", null, null);
	}

	public final String requeteTestSize() {
		// Asks for no count, offset 0 and limit 1; testSize reports how many rows come back.
		return buildRequete(null, "0", "1");
	}

	public final String requetePage(int page, int nbpage) {
		// Pages are zero-based: page 2 with 20 per page gives offset 40 and limit 20. The count is
		// only asked for when countReq is set.
		return buildRequete(this.isCountReq() ? "1" : null, Integer.toString(page * nbpage),
				Integer.toString(nbpage));
	}

	public String buildRequete(String count, String offsets, String limits) {
		Parametre p;
		ArrayList<Parametre> lst = new ArrayList<Parametre>();
		for (int ord = 0; ord < parametres.length; ord++) {
			p = null;
			// binSet marks with 1 the parameters that have a value; the three paging parameters
			// below override this and use the arguments, which may be null.
			if (binSet[ord] == 1) {
				p = parametres[ord];
			}
			// Parameters are matched by comparing the parameter name with the enum constant name.
			if (parametres[ord].paramName().equals(pCount.name())) {
				p = pCount.getParametre().setValue(count);
			}
			if (parametres[ord].paramName().equals(pOffset.name())) {
				p = pOffset.getParametre().setValue(offsets);
			}
			if (parametres[ord].paramName().equals(pLimit.name())) {
				p = pLimit.getParametre().setValue(limits);
			}
			if (p != null) {
				lst.add(p);
			}
		}
		return Parametre.buildRequete(cmdName,
				lst.toArray(new Parametre[lst.size()]));
	}

	@Deprecated
	public int getSize() {
		int n = 0;
		try {
			Table<?> tb = ServiceManager.getInstance().get(IListManager.class).getList(requeteSize());
			n = extractCount(tb);
			// When extractCount returns -1, the size is read from the first column of the first
			// row instead.
			n = n<0 ? tb.getValueInt(0, 0) : n;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return n;
	}

	public int testSize() {
		int n = 0;
		try {
			Table<?> tb = ServiceManager.getInstance().get(IListManager.class).getList(requeteTestSize());
			n = tb.size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return n;
	}

	public Table<?> getList(int page, int itemParPage) {
		Table<?> n = null;
		try {
			n = ServiceManager.getInstance().get(IListManager.class).getList(requetePage(page, itemParPage));
			if (sortSelection != null)
				n = SortTable.sort(n, sortSelection);
		} catch (Exception e) {
			e.printStackTrace();
			n = TableManager.createTableVide();
		}
		return n;
	}

	public String getParam(IEnumParametre e) {
		// A constant from another enum class gives null, as does a parameter not marked as set.
		if (e.getClass() != enumClazz)
			return null;
		Parametre param = parametres[e.ordinal()];
		if (binSet[e.ordinal()] == 1) {
			return param.paramValue();
		}
		return null;
	}

	public RequeteParametreePage newCopy() {
		RequeteParametreePage rq = new RequeteParametreePage(enumClazz, cmdName);
		copyTo(rq);
		// copyTo does not carry countReq and the comparator, so they are set here; the same
		// comparator instance is shared by both objects.
		rq.countReq = countReq;
		rq.sortSelection = sortSelection;
		return rq;
	}
}
