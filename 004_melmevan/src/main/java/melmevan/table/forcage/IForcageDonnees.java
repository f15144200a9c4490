/*
 * Abstract base for forcing data payloads, with static factories that pick one of three concrete
 * classes from an IForcage.FORCAGE_DTYPE. Subclasses supply serialize, the data type, fill and
 * array parsing. deserialize and the string form of parse split a serialized string with
 * ForcageUtils.extractDataList. parse accepts the string only when the number of values equals the
 * length of entete().
 */
package melmevan.table.forcage;

import melmevan.constant.IForcage;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.FormatageForcageException;
import melmevan.exception.ParameterException;
import melmevan.table.ILigne;

public abstract class IForcageDonnees {
	/**
	 * Subclasses that call parse(String) must override this with their column names, because its
	 * length is compared there.
	 */
	public String[] entete(){return null;}
	
	abstract public String serialize();
	public String[] deserialize(){
		return ForcageUtils.extractDataList(this.serialize());
	}
	public abstract IForcage.FORCAGE_DTYPE getTypeDonnees();
	
	public abstract ILigne<?> fill(ForcageDef forcage,ILigne<?> ligne)throws ParameterException ;
	
	public static IForcageDonnees create(IForcage.FORCAGE_DTYPE dtype,String ... donnees) throws ParameterException {
		// Delegates with a null ForcageDef and null column names.
		return create(null, dtype, null, donnees); 
	}
	public static IForcageDonnees create(ForcageDef forcage,IForcage.FORCAGE_DTYPE dtype,String[] nomcol,String[] donnees) throws ParameterException  {
		IForcageDonnees donneesforcage=null;
		// Any data type other than the three listed leaves the result null, so callers must expect
		// null; createFromDb behaves the same.
		switch (dtype) {
			case VALEUR:
				donneesforcage=new ForcageDonneesValeur(forcage,nomcol,donnees);
				break;
			case PERIODE_SSV:
				donneesforcage=new ForcageDonneesPeriodeSSV(forcage,nomcol,donnees);
				break;
			case DATE_SSV:
				donneesforcage=new ForcageDonneesDateSSV(forcage,nomcol,donnees);
				break;
			default:
		     	break;
		}
		return donneesforcage;
	}
	
	/**
	 * Rebuilds a payload from its single stored string through the one-argument constructors.
	 */
	public static IForcageDonnees createFromDb(IForcage.FORCAGE_DTYPE dtype,String donnees) throws ExceptionMelmevan  {
		IForcageDonnees donneesforcage=null;
		switch (dtype) {
			case VALEUR:
				donneesforcage=new ForcageDonneesValeur(donnees);
				break;
			case PERIODE_SSV:
				donneesforcage=new ForcageDonneesPeriodeSSV(donnees);
				break;
			case DATE_SSV:
				donneesforcage=new ForcageDonneesDateSSV(donnees);
				break;
			default:
		     	break;
		}
		return donneesforcage;
	}
	
	public static String[] getUnListedCols(IForcage.FORCAGE_DTYPE dtype) {
		// Stays an empty array for data types other than the three listed.
		String []unlistedCols=new String[0];
		switch (dtype) {
		case VALEUR:
			unlistedCols=ForcageDonneesValeur.getUnListedCols();
			break;
		case PERIODE_SSV:
			unlistedCols=ForcageDonneesPeriodeSSV.getUnListedCols();
			break;
		case DATE_SSV:
			unlistedCols=ForcageDonneesDateSSV.getUnListedCols();
			break;
		default:
			break;
		}
		return unlistedCols;
	}
	
	protected void parse(String donnees) throws ExceptionMelmevan{
		String [] values=ForcageUtils.extractDataList(donnees);
		// For example, if entete() has 3 names and the string splits into 2 values, a
		// FormatageForcageException carrying the raw string and the data type is thrown.
		if(values.length==entete().length)
			this.parse(values);
		else
			throw new FormatageForcageException("Parse() : "+donnees,null, this.getTypeDonnees()) ;
	}
	
	protected abstract void parse(String[] values);

}
