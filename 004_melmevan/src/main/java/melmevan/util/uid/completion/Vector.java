/*
 * Maps between a string of '0'/'1' flags and the entries of a named list table, where flag i
 * (0-based) stands for the entry at position i+1. The first lookup calls init, which loads the
 * table through the list manager and builds two indexes. The forward index maps a code to its
 * position, and the reverse index maps a position back to its code. parseVector reads flags into
 * values through the reverse index, and buildVector writes flags back from a list of values. The
 * integer flag picks a numeric index and numeric comparison, so it must be set before the first
 * lookup.
 */
package melmevan.util.uid.completion;

import melmevan.exception.ExceptionMelmevan;
import melmevan.service.IListManager;
import melmevan.service.ServiceManager;
import melmevan.table.IName;
import melmevan.table.Table;
import melmevan.table.index.IndexTable;
import melmevan.table.index.IntegerIndexTable;
import melmevan.table.index.IntegerStringIndexTable;
import melmevan.table.index.StringIntegerIndexTable;
import melmevan.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Vector {
	String listeid;
	IName code;
	
	/**
	 * Column whose value is the position: the value in the forward index and the key in the
	 * reverse one.
	 */
	IName position = null;
	/**
	 * Read only inside init, so changing it after the indexes are built has no effect on them.
	 */
	boolean integer=false;
	
	public final boolean isInteger() {
		return integer;
	}
	public final Vector setInteger(boolean integer) {
		this.integer = integer;
		return this;
	}

	public Vector(String listeid, IName code, IName position)
	{
		this.listeid=listeid;
	this.code=code;
	this.position=position;
	}


	Table<?> table = null;
	/**
	 * Returns the position stored for the code, or -1 when the code is absent; init failures
	 * propagate to the caller.
	 */
	public int getPosition(String tmp) throws ExceptionMelmevan
	{
		if (table == null)
			init();

		Integer i = null;
		i = index.get(tmp);
		if (i != null)
			return i.intValue();
		return -1;
	}

	public String getValue(int i) 
	{
		try {
		if (table == null)
			init();

		return rindex.get(i);
		} catch (Exception e) { }
		return null;
	}

	/**
	 * Both indexes are built in init together with table; the null check on table decides whether
	 * init runs.
	 */
	IndexTable<?, Integer> index=null;
	IntegerStringIndexTable rindex = null;

	@SuppressWarnings("unchecked")
	private void init() throws ExceptionMelmevan {
		// A background list under the identifier takes precedence; the static list is used only
		// when none exists.
		IListManager listManager = ServiceManager.getInstance().get(IListManager.class);
		table = listManager.getBackgroundList(listeid);
		if (table == null)
		{
			table = listManager.getStaticList(listeid);
		}
		if (integer)
		index = (IndexTable)new IntegerIndexTable(table,code,position);
		else
			index = (IndexTable)new StringIntegerIndexTable(table,code,position);
		
		rindex = new IntegerStringIndexTable(table, position,code);
	}

	public int size() {
		// Gives 0 until init has run, because index is still null; afterwards it is the number of
		// table rows.
		return index==null ? 0 : table.size();
	}

	/**
	 * Only '1' characters select; any other character is skipped. For example, "0101" with ","
	 * gives the value at position 2, a comma, then the value at position 4.
	 */
	public String parseVector(String vector, String separator) {
		StringBuilder sb = new StringBuilder();
		int l = vector.length();
		for (int i =0; i < l; i++)
		{
			if (vector.charAt(i)=='1')
			{
				String value  = getValue(i+1);
				if (sb.length() != 0)
					sb.append(separator);
				sb.append(value);
			}
		}
		return sb.toString();
	}

	public List<String> parseVector(String vector) {
		List<String> lst = new ArrayList<String>();
		
		int l = vector.length();
		for (int i =0; i < l; i++)
		{
			if (vector.charAt(i)=='1')
			{
				String value  = getValue(i+1);
				lst.add(value);
			}
		}
		return lst;
	}

	


	
	public String buildVector(String list,String sepator) {
		// String.split treats the separator as a regular expression, so separators such as "|" or
		// "." need escaping.
		String[] tb= list.split(sepator);
		return buildVector(Arrays.asList(tb));
	}
	
	
	private String buildVector(List<String> list) {
		// An init failure is ignored here; size() then stays 0 and the result is an empty string.
		if (table == null) {
			try {
				init();
			} catch (ExceptionMelmevan e) { }
		}
		int size = size();
		StringBuilder sb = new StringBuilder(size);

		// The result has one flag per table row. For example, with three rows and only the value
		// at position 2 in the list, the result is "010".
		for (int i = 0; i < size; i++) {
			String value = getValue(i + 1);
			if (contains(list, value))
				sb.append("1");
			else
				sb.append("0");
		}
		return sb.toString();
	}
	
	/**
	 * In integer mode a match uses StringUtils.compareNumber on each entry; otherwise List.indexOf
	 * uses equals, so the match is exact and case-sensitive.
	 */
	public boolean contains(List<String> list, String value) {
		
		if (integer)
		{
			for (String d : list) {
				if (StringUtils.compareNumber(d, value))
					return true;
			}
			return false;
		}
		else
		{
			return list.indexOf(value) != -1;
		}
	}

	
}
