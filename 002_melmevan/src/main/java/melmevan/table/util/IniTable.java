/*
 * Flattens an IniFile into a Level/Section/Value table: a level-0 line for each section that is
 * kept, followed by one level-1 line per key/value pair in map iteration order.
 */
package melmevan.table.util;

import melmevan.filemanager.ini.IniFile;
import melmevan.filemanager.ini.SectionIniFile;
import melmevan.table.Table;
import melmevan.table.TableLocal;

import java.util.Map;

public class IniTable {

	public IniTable() {
	}
	
	public static Table<?> buildTable(IniFile<?> ini, boolean skipSectionEmpty){
		Table<?> tbIni = new TableLocal<>("Level","Section","Value");
		// A null file gives a table with only the header.
		if( ini == null )
			return tbIni;
		for (SectionIniFile<?> sectionIniFile : ini.getSection()) {
			// An unnamed section is skipped whenever it is empty. A named empty section is skipped
			// only when the flag is set; otherwise it appears as a lone level-0 line.
			if( sectionIniFile.getSectionName().isEmpty()?sectionIniFile.getTable().isEmpty():(skipSectionEmpty && sectionIniFile.getTable().isEmpty()))
				continue;
			tbIni.createLine("0",sectionIniFile.getSectionName(),"");
			for (Map.Entry<String, String> v : sectionIniFile.getTable().entrySet()) {
				tbIni.createLine("1",v.getKey(),v.getValue());
			}
		}
		
		return tbIni;	
	}

}
