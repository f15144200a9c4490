/*
 * Declares a session with isSsvError and isPinError flags and an error count, date reads and
 * updates returning ByteArray lists, grouped-data reads by tag, and string info lookups.
 */
package melmevan.option;

import melmevan.exception.ExceptionMelmevan;
import melmevan.util.ByteArray;
import melmevan.util.ListGroupData;

import java.util.ArrayList;

public interface ISession extends ISessionConstante
{
	/**
	 * Three states, in the order init, open, finish; ordinal() follows that order.
	 */
	public enum StatusSession{init,open,finish};
	public boolean isSsvError();
	public boolean isPinError();
	public int getCountError();
	public ArrayList<ByteArray> lireDate()throws ExceptionMelmevan;	
	public ArrayList<ByteArray> majDate(String date)throws ExceptionMelmevan;
	public ListGroupData  lireVita(String tagDF,String valueDF) throws ExceptionMelmevan;
	public ListGroupData lireVita(String tagDI) throws ExceptionMelmevan;
	public String getInfo(String info);

}
