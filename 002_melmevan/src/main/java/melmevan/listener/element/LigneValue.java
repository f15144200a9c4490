/*
 * Holds a reference to a table row, kept as a text key, a resolved ILigne row, or both. Setting a
 * different key drops the row, and mapping resolves the key through the completion at a given
 * index against the dynamic cache list. remapping re-reads the row by its own key column and, if
 * the result differs, writeBack copies MapField values from it into the document and validates it.
 */
package melmevan.listener.element;

import melmevan.core.Console;
import melmevan.document.IDocument;
import melmevan.exception.ExceptionMelmevan;
import melmevan.service.IListManager;
import melmevan.service.ServiceManager;
import melmevan.table.ILigne;
import melmevan.table.IName;
import melmevan.table.Table;
import melmevan.util.uid.LigneUID;
import melmevan.util.uid.completion.ArgCompletionAbstract;
import melmevan.util.uid.completion.Completion;
import melmevan.util.uid.completion.MapField;

public class LigneValue extends AbstractValue implements IMapping
{
	LigneUID ligneUID;
	@Override
	public  LigneUID getUid()
	{
		return ligneUID ;
	}
	public LigneValue(LigneUID uid, IDocument docin)
	{
		super(uid,docin);
		ligneUID = uid;
		// One ValidationLigne listener is added for each completion whose validation is not
		// Completion.Valid.non.
		for(Completion x: uid.getCompletions())
		{
			if(x.getValidation() != Completion.Valid.non)
				addValidationListener(new ValidationLigne(this, x));
		}
	}
    ILigne<?> ligne =null ;
	@Override
	public boolean isEmpty()
	{
		if(ligne== null)
			return true;
		else
			return false ;
	}
	@Override
	public String getCurrentValue()
	{

		if(ligne==null)
			return "";
		else
			return ligne.toString() ;
	}	
	@Override
	public  Object getCurrentValue(String info)
	{
		if(ligne==null)
			return null ;

		// If info equals iud's formatter ID, the value at the UID key column is returned; a null
		// info returns the row itself.
		if(info != null && iud!=null && info.equals(iud.getFormatterID()))
            return ligne.getValueString(getUid().getKey());
		
		if(info!=null)
			return ligne.getValueString(info);
		else
			return ligne ;
	}
	@Override
	public void setDefaultValue()
	{
		if(Console.DEBUG)
			Console.printValue("Delete"+ iud+":"+key+" "+ligne);
		// If key is already "", this call changes nothing, so ligne is cleared explicitly after
		// it.
		setCurrentValue("");		
		ligne=null;
	}
	@Override
	public void setCurrentValue(String value) 
	{
		// A null value always resets, since equals is skipped; an equal key keeps the resolved
		// row.
		if(value==null || !value.equals(key))
		{
			key=value;
			ligne=null;
		}
	}
	String key = null ;
    @Override
	public void setCurrentValue(String info,Object value)
    {
		if(info != null && iud!=null && info.equals(iud.getFormatterID()))
		{
			if(value instanceof String)
				setCurrentValue((String)value);
			return ;
		}
		// Other non-null values that are not rows are ignored.
		if(value instanceof ILigne)
		{
			key = null ;
			ligne = (ILigne<?>)value;
		}
		if(value== null)
		{
			key = null ;
			ligne=null;
		}
	}
	public void mapping()
	{
		mapping(0);
	}
	public void mapping(int numDatafind)
	{
		try
		{
			// A null or empty key, or an index not below the completion count, leaves everything
			// unchanged; with one completion only index 0 resolves.
			if(key!=null && key.length()!=0 && ligneUID.getCompletions().size()> numDatafind)
			{
				IListManager ilm = ServiceManager.getInstance().get(IListManager.class);
				Completion completion = ligneUID.getCompletion(numDatafind);
				String rq =completion.buildRequeteKey(key,doc);
				Table<?> tl = ilm.getDynamicCacheList(rq);
				if(completion.isTable())
				{
					// Any size other than one keeps the previous ligne.
					if(tl.size()==1)
						ligne=tl.getDataLignes(0);
				}
				else
					ligne =tl.findLigne(completion.getKeyStr(),key);
			}
		}
		catch (Exception e)
		{
			System.err.println(e);
		}

	}
	@Override
	public void remapping()
	{
		if(ligne==null)
			return ;
		String localkey= ligne.getValueString(ligneUID.getKey());
		int numDatafind = 0 ;
		try
		{
			ILigne<?> l = null  ;
			if(ligneUID.getCompletions().size()> numDatafind)
			{
				IListManager ilm = ServiceManager.getInstance().get(IListManager.class);
				Completion completion = ligneUID.getCompletion(numDatafind);
				String rq =completion.buildRequeteKey(localkey,doc);
				// This reads through getList, not the dynamic cache, and always uses completion 0.
				Table<?> tl = ilm.getList(rq);
				if(completion.isTable())
				{
					if(tl.size()==1)
						l=tl.getDataLignes(0);
				}
				else
					l =tl.findLigne(completion.getKeyStr(),localkey);
				// When no row matches, l stays null, so a row that vanished is cleared and
				// writeBack then returns early.
				if(! Table.equals(l,ligne))
				{
					ligne=l;
					Console.printValue("Update Ligne !!!");
					writeBack(doc);
				}
			}
		}
		catch (Exception e)
		{
			Console.printValue("Remapping Fail");
		}
	}
	boolean writeback=false;
	public final boolean isWriteback() {
		return writeback;
	}
	public void writeBack(IDocument doc)
	{
		try
		{
			// isWriteback reports true while fields are written and doc.valid() runs; finally
			// resets it on every exit, the early return included.
			writeback=true;
			if(ligne==null)
				return ;
			if(ligneUID.getCompletions().size()!=0)
			{
				Completion completion =ligneUID.getCompletions().get(0);
				for(MapField m:completion.getMapFields())
				{
					// Only fields whose MapField accepts this row are formatted and written.
					if(m.useValue(ligne))
					{
						String s= m.getFormatLigne(ligne);
						m.write(doc, s);
					}
				}
				doc.valid();
			}
		}
		catch (Exception e)
		{
			System.err.println(e);
		}
		finally
		{
			writeback=false;
		}
	}
	@Override
	public String toString()
	{
		return "LigneValue ["+ligneUID+"]"+"=>"+ligne ;
	}
	public final ILigne<?> getLigne()
	{
		return ligne;
	}
	public final void setLigne(ILigne<?> ligne)
	{
		this.ligne = ligne;
	}
	public  String getValueString(int i)
	{
		if(ligne==null)
			return "";
		return  ligne.getValueString(i);
	}
	public String getValueString(String item)
	{
		if(ligne==null)
			return "";
		return  ligne.getValueString(item);
	}
	public String getValueString(IName key)
	{
		if(ligne==null)
			return "";
		return  ligne.getValueString(key);
	}
	public boolean testCompatibilite(ArgCompletionAbstract v,IDocument doc) throws ExceptionMelmevan
	{
		if(v.test(doc, ligne))
			return true;
		return false ;
		
	}
	@Override
	public void copie(IValue ar)
	{
		if(ar instanceof LigneValue)
		{
			this.ligne= ((LigneValue)ar).ligne;
			this.key = ((LigneValue)ar).key;
		}
	}
	public String extractKey()
	{
		return key;
	}
}
