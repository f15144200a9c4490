/*
 * Declares option values read and written by string key, singly or as a Table, with per-key
 * read-only, timestamp and session queries; implementers inherit the option constants and
 * SINGLETON.
 */
package melmevan.option;

import melmevan.exception.ExceptionMelmevan;
import melmevan.table.Table;
import melmevan.util.SINGLETON;

public interface IOption extends IOptionConstante,SINGLETON
{
	/**
	 * getSession reports one of these three states for a key.
	 */
	public  enum SessionStatus {NoSession, Session, SessionValue} ;
	public String getValue(String key);
	public String getValue(String key,String session) throws ExceptionMelmevan;
	public Table<?> getValues(String key)throws ExceptionMelmevan;
	public void setValue(String key, String value) throws ExceptionMelmevan;
	public void setValueD(String key, String value, String horodatage) throws ExceptionMelmevan;
	public void setValue(String key, Table<?> values) throws ExceptionMelmevan;
	public boolean clear(String name) throws ExceptionMelmevan;
	
	public boolean isReadonly(String key);
	public boolean isHorodate(String key);
	public SessionStatus getSession(String key);
	
	

}
