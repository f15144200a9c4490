package melmevan.filemanager.csv;

import melmevan.exception.BindingException;
import melmevan.exception.ConceptionException;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ReadException;
import melmevan.exception.WriteException;
import melmevan.filemanager.AbstractFile;
import melmevan.filemanager.AbstratTextFile;
import melmevan.filemanager.FileManager;
import melmevan.filemanager.TypeFile;
import melmevan.filemanager.adapter.Accesseur;
import melmevan.filemanager.log.info.LogInfo;
import melmevan.table.IFiltering;
import melmevan.table.ILigne;
import melmevan.table.IName;
import melmevan.util.ObjectUtil;
import melmevan.util.StringUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Objet représentant un fichier CSV.
 * 
 * 
 */
public class CSVFile<T> extends AbstratTextFile implements ICSVFile<T>
{

	public static final String					ERREUR_CRITICAL_DE_BINDING					= "Erreur critique de binding :";
	public static final String					ERREUR_LORS_DE_LA_FERMETURE_D_UN_FICHIER_CSV	= "Erreur lors de la Fermeture d'un fichier CSV ";
	public static final String					LECTURE_FICHIER_CSV							= "Lecture Fichier CSV: ";
	public static final String					ECRITURE_FICHIER_CSV						= "Ecriture Fichier CSV: ";
	private char								separateur									= ';';
	private ArrayList<LineCSVFile<T>>			lignesCSV									= new ArrayList<LineCSVFile<T>>();
	private Entete								entete										= Entete.NO_ENTETE;
	private Class<? extends T>							clazz										= null;

	/**
	 * Constructeur par défaut.
	 * 
	 * @param _filename Accesseur du fichier
	 */
	public CSVFile(Accesseur _filename)
	{
		this(_filename, ';');
	}

	/**
	 * Constructeur.
	 * 
	 * @param _filename Accesseur du fichier
	 * @param _separateur Séparateur de colonnes
	 */
	public CSVFile(Accesseur _filename, char _separateur)
	{
		super(_filename, TypeFile.CVS);
		this.separateur = _separateur;
		// With the default EXCEPTION strategy, register throws the first binding error instead of
		// collecting it.
		this.setStrategy(ErrorBindingStrategy.EXCEPTION);
	}

	/**
	 * Constructeur.
	 * 
	 * @param _filename Accesseur du fichier
	 * @param clazz Classe associée
	 */
	public CSVFile(Accesseur _filename, Class<? extends T> clazz)
	{
		this(_filename, ';');
		// Without a class, getData returns an empty list.
		this.clazz = clazz;
	}

	/**
	 * Compte le nombre de caractères c dans une chaîne s.
	 * 
	 * @param s La chaîne à analyser
	 * @param c Le caractère à rechercher
	 * @return Le nombre de caractères c dans la chaîne s
	 */
	protected int countOccurence(String s, char c)
	{
		int i = 0;
		for (char sc : s.toCharArray())
		{
			if (sc == c)
			{
				i++;
			}
		}
		return i;
	}

	/**
	 * Génération d'une ligne associée au CSV.
	 * 
	 * @return Ligne associée au CSV
	 */
	public LineCSVFile<T> createLine()
	{
		if (this.isModifiable())
		{
			// The new line starts with no cells and is appended after every existing line. Null is
			// returned when the file is not modifiable.
			LineCSVFile<T> lineCSVFile = new LineCSVFile<T>(new String[0], this); 
			this.lignesCSV.add(lineCSVFile);
			return lineCSVFile;
		}
		return null;
	}

	/**
	 * Décodage de la chaîne s.
	 * 
	 * @param s Chaîne à décoder
	 * @return Chaîne décodée
	 */
	protected String decode(String s)
	{
		s = s.trim();
		int len = s.length();
		// Surrounding quotes are stripped only when the trimmed value both starts and ends with
		// one, then doubled quotes are unescaped. Example: ` "a""b" ` becomes `a"b`.
		if (s.indexOf("\"") == 0 && s.lastIndexOf("\"") == len - 1)
		{
			s = s.substring(1, len - 1);
		}
		if (s.indexOf("\"\"") != -1)
		{
			s = s.replace("\"\"", "\"");
		}
		return s;
	}

	/**
	 * Encodage d'une ligne.
	 * 
	 * @param ligne Ligne sous la forme d'un tableau de chaînes
	 * @return Ligne sous la forme d'une chaîne
	 */
	@Override
	public String encode(String[] ligne)
	{
		StringBuilder sb = new StringBuilder();
		int iMax = ligne.length - 1;
		if (iMax == -1)
		{
			return sb.toString();
		}
		// The loop exits at the last index, so there is never a trailing separator. Example: {"a",
		// "b;c"} becomes `a;"b;c"`.
		for (int i = 0; ; i++)
		{
			sb.append(this.encode(ligne[i]));
			if (i == iMax)
			{
				return sb.toString();
			}
			sb.append(this.separateur);
		}
	}

	/**
	 * Encodage d'une chaîne.
	 * 
	 * @param s Chaîne à encoder
	 * @return Chaîne encodée
	 */
	protected String encode(String s)
	{
		if (s.length() == 0)
		{
			return "";
		}
		if (s.indexOf("\"") != -1)
		{
			s = s.replace("\"", "\"\"");
		}
		// trim returns the same instance when nothing is trimmed, so the reference comparison
		// detects leading or trailing whitespace. Quoting it keeps decode's trim from removing
		// that whitespace.
		if (s.indexOf(this.separateur) != -1 || s.indexOf('\"') != -1 || s.indexOf('\n') != -1 || s.trim() != s)
		{
			s = "\"" + s + "\"";
		}
		return s;
	}

	/**
	 * Accesseur sur l'entete du fichier CSV.
	 * 
	 * @return la première ligne de données du fichier CSV.
	 */
	@Override
	public String[] entete()
	{
		// Any header mode but NO_ENTETE returns the first line, even TITRE_DOC. Column lookup uses
		// entete2, which requires TITRES_COLONNES.
		if (this.entete != Entete.NO_ENTETE && this.lignesCSV.size() >= 1 && this.lignesCSV.get(0).getSize() >= 1)
		{
			return this.lignesCSV.get(0).getLigne();
		}
		return new String[0];
	}

	/**
	 * Seconde version de l'accesseur d'entete.
	 * 
	 * @return l'entete du fichier
	 */
	public String[] entete2()
	{
		if (this.entete == Entete.TITRES_COLONNES && this.lignesCSV.size() >= 1 && this.lignesCSV.get(0).getSize() >= 1)
		{
			return this.lignesCSV.get(0).getLigne();
		}
		return new String[0];
	}

	/**
	 * Recherche l'index correspondant à une colonne portant un nom donné. La recherche s'effectue d'abord avec une correspondance exacte entre le nom, puis en
	 * récupérant la fin des entêtes.
	 * 
	 * @param s nom de la colonne
	 * @return index de la colonne, -1 si non trouvée.
	 */
	public int indexOfEntete(IName s)
	{
		// A null name is searched as the empty string.
		return this.indexOfEntete(s != null ? s.getName() : "");
	}

	/**
	 * Recherche l'index correspondant à une colonne portant un nom donné. La recherche s'effectue d'abord avec une correspondance exacte entre le nom, puis en
	 * récupérant la fin des entêtes.
	 * 
	 * @param s nom de la colonne
	 * @return index de la colonne, -1 si non trouvée.
	 */
	@Override
	public int indexOfEntete(String s)
	{
		if (s == null)
		{
			return -1;
		}
		String[] str = this.entete2();
		if (str == null)
		{
			return -1;
		}
		for (int i = 0; i < str.length; i++)
		{
			if (s.equals(str[i]))
			{
				return i;
			}
		}

		//Si pas de correspondance exacte, on vérifie si le texte recherché
		//correspond à la fin de haut niveau de l'entete
		for (int i = 0; i < str.length; i++)
		{
			String tmp = str[i];
			if (tmp != null && tmp.endsWith(s))
			{
				try
				{
					// A suffix counts only when ':' precedes it, so "groupe:nom" matches "nom" but
					// "prenom" does not. An out-of-range index is printed and the search goes on.
					if (tmp.charAt(tmp.length() - s.length() - 1) == ':')
					{
						return i;
					}
				}
				catch (Exception e)
				{
					System.err.println(e);
				}
			}
		}
		return -1;
	}

	@Override
	public List<T> getData() throws ConceptionException, BindingException
	{
		// Cleared on every call, so getBindingException reflects only the latest extraction.
		this.lstException.clear();
		if (this.clazz == null)
		{
			return Collections.emptyList();
		}
		List<T> lstdata = new ArrayList<T>();
		for (LineCSVFile<T> ligne : this.getDataLignesCSV())
		{
			lstdata.add(ligne.getData());	
		}
		return lstdata;
	}

	public List<T> getData(IFiltering filtering) throws ConceptionException, BindingException
	{
		this.lstException.clear();
		if (this.clazz == null)
		{
			return Collections.emptyList();
		}
		List<T> lstdata = new ArrayList<T>();
		for (LineCSVFile<T> ligne : this.getDataLignesCSV(filtering))
		{
			lstdata.add(ligne.getData());	
		}
		return lstdata;
	}

	@Override
	public List<LineCSVFile<T>> getDataLignesCSV()
	{
		if (this.entete == Entete.NO_ENTETE)
		{
			return Collections.unmodifiableList(this.lignesCSV);
		}
		// With a header, the first line is skipped. subList is a view over lignesCSV, not a copy.
		return Collections.unmodifiableList(this.lignesCSV.isEmpty() ? new ArrayList<LineCSVFile<T>>() : this.lignesCSV.subList(1, this.lignesCSV.size()));
	}

	@Override
	public List<LineCSVFile<T>> getDataLignesCSV(IFiltering filtering)
	{
		int debut = this.entete == Entete.NO_ENTETE ? 0 : 1;
		ArrayList<LineCSVFile<T>> lst = new ArrayList<LineCSVFile<T>>();
		if (filtering != null)
		{
			// update runs once before every line is tested.
			filtering.update();
		}
		for (int i = debut; i < this.lignesCSV.size(); i++)
		{
			LineCSVFile<T> ligne = this.lignesCSV.get(i);
			if (filtering == null || filtering.filter(ligne))
			{
				lst.add(ligne);
			}
		}

		return Collections.unmodifiableList(lst);
	}

	@Override
	public LineCSVFile<T> getDataLignesCSV(int i)
	{
		if (this.entete == Entete.NO_ENTETE)
		{
			return this.lignesCSV.get(i);
		}
		// The index is relative to data lines. With a header, 0 maps to lignesCSV entry 1.
		return this.lignesCSV.get(i + 1);
	}

	@Override
	public Entete getEntete()
	{
		return this.entete;
	}

	@Override
	public int getIndice(LineCSVFile<T> lineCSVFile)
	{
		// Unlike getDataLignesCSV(int), this index counts the header line.
		return this.lignesCSV.indexOf(lineCSVFile);
	}

	@Override
	public List<LineCSVFile<T>> getLignesCSV()
	{
		return Collections.unmodifiableList(this.lignesCSV);
	}

	@Override
	public Class<? extends T> getMetaClass()
	{
		return this.clazz;
	}

	@Override
	public char getSeparateur()
	{
		return this.separateur;
	}

	@Override
	public String getTitre()
	{
		if (this.entete == Entete.TITRE_DOC && this.lignesCSV.size() >= 1 && this.lignesCSV.get(0).getSize() >= 1)
		{
			return this.lignesCSV.get(0).getValueString(0);
		}
		return null;
	}

	/**
	 * Lecture d'un fichier CSV.
	 * 
	 * @throws ReadException Exception lors de la lecture du fichier CSV
	 */
	@Override
	public void readFile() throws ReadException
	{
		FileManager.getInstance().getLogFile().add(new LogInfo(LECTURE_FICHIER_CSV + this.accesseur.getName()));
		// modifiable is forced true while lines are built and restored in finally, even when
		// reading fails.
		boolean _modifiable = this.isModifiable();
		try
		{
			this.setModifiable(true);
			ArrayList<String> lstring = this.extractLineInFile();
			String cumul = "";
			for (String strLine : lstring)
			{
				// An odd number of '"' means a quoted field continues on the next line. The text
				// is kept with '\n' and prefixed to that line. Example: `a;"x` then `y";b` gives
				// `a;"x\ny";b`. Each complete record is trimmed once assembled.
				strLine = cumul + strLine;
				int tmp = this.countOccurence(strLine, '"');
				if (tmp % 2 == 0)
				{
					cumul = "";
					strLine = strLine.trim();
					String[] ligne = this.splitline(strLine);
					// Blank lines are dropped and add no line.
					if (strLine.isEmpty())
					{
						continue;
					}
					this.lignesCSV.add(new LineCSVFile<T>(ligne, this));
				}
				else
				{
					cumul = strLine + "\n";
				}
			}
			if (!cumul.isEmpty())
			{
				String pending = cumul.substring(0, cumul.length() - 1).trim();
				this.lignesCSV.add(new LineCSVFile<T>(this.splitline(pending), this));
			}
		}
		catch (ReadException e)
		{
			// The exception is retagged as CSV before it propagates.
			e.setType(TypeFile.CVS);
			throw e;
		}
		finally
		{
			this.setModifiable(_modifiable);
		}
	}

	public void setEntete(Entete entete)
	{
		this.entete = entete;
	}

	@Override
	public void setSeparateur(char separateur)
	{
		this.separateur = separateur;
	}

	/**
	 * Découpe une chaîne de caractères en fonction du séparateur.
	 * 
	 * @param strLine La chaîne à découper
	 * @return Tableau de chaînes obtenues en séparant la chaîne d'origine
	 */
	protected String[] splitline(String strLine)
	{
		ArrayList<String> ls = new ArrayList<String>();
		int start = 0;
		boolean instring = false;
		int i = 0;
		for (char sc : strLine.toCharArray())
		{
			if (sc == '"')
			{
				// Each quote toggles the quoted state, so separators inside quotes do not split. A
				// doubled quote toggles twice and leaves the state unchanged.
				instring = !instring;
			}
			if (!instring)
			{
				if (sc == this.separateur)
				{
					ls.add(this.decode(strLine.substring(start, i)));
					start = i + 1;
				}
			}
			i++;
		}
		// The last field is always added, so "a;" yields {"a", ""}.
		ls.add(this.decode(strLine.substring(start)));
		return ls.toArray(new String[ls.size()]);
	}

	public boolean validation()
	{
		return true;
	}

	/**
	 * Ecriture du fichier CSV.
	 * 
	 * @throws ExceptionMelmevan Exception lors de l'écriture du fichier
	 */
	@Override
	public void writeFile() throws ExceptionMelmevan
	{
		FileManager.getInstance().getLogFile().add(new LogInfo(ECRITURE_FICHIER_CSV + this.accesseur.getName()));
		OutputStream fos = null;
		PrintStream print = null;
		try
		{
			fos = this.openOutputStream();
			print = new PrintStream(fos);

			for (LineCSVFile<T> sif : this.lignesCSV)
			{
				// All lines are written, header included. Each line formats itself.
				sif.writeLigne(print);
			}
		}
		catch (ExceptionMelmevan e)
		{
			throw e;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			throw new WriteException(CSVFile.ECRITURE_FICHIER_CSV + this.accesseur.getName(), e, TypeFile.CVS);
		}
		finally
		{
			if (print != null)
			{
				print.close();
			}
			// Closing print also closes fos. This close covers the case where the PrintStream was
			// never created.
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException e)
				{
					throw new WriteException(CSVFile.ERREUR_LORS_DE_LA_FERMETURE_D_UN_FICHIER_CSV + this.accesseur.getName(), e,
					        TypeFile.CVS);
				}
			}
		}
	}

	/**
	 * Synchronisation à partir des donnéees.
	 * 
	 * @throws BindingException Exception de binding
	 */
	public void synchronizeFromData() throws BindingException
	{
		for (LineCSVFile<T> line : this.getDataLignesCSV())
		{
			line.synchronizeFromData();
		}
	}

	@Override
	public void register(Exception exception, Field f) throws BindingException
	{
		if (exception == null) { return; }
		BindingException binding = null;
		if (exception instanceof BindingException)
		{
			binding = (BindingException) exception;
		}
		else
		{
			binding = new BindingException(ERREUR_CRITICAL_DE_BINDING, exception, f);
		}
		// Under any other strategy the error is kept and can be read through getBindingException.
		if (this.strategy == ErrorBindingStrategy.EXCEPTION)
		{
			throw binding;
		}
		else
		{
			this.lstException.add(binding);
		}
	}

	/** Exceptions de binding enregistrées. */
	List<Exception> lstException = new ArrayList<Exception>();

	@Override
	public List<Exception> getBindingException()
	{
		return Collections.unmodifiableList(this.lstException);
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// The separator is not part of the hash.
		result = prime * result + ObjectUtil.hashCode(this.clazz);
		result = prime * result + ObjectUtil.hashCode(this.entete);
		result = prime * result + ObjectUtil.hashCode(this.lignesCSV);
		return result;
	}

	/** Comparaison de 2 fichiers CSV.
	 * @param t1 Fichier CSV
	 * @param t2 Fichier CSV
	 * @return Vrai si les 2 fichiers sont "égaux" (même nombre de lignes et valeurs identiques)
	 */
	public static boolean equals(CSVFile<?> t1, CSVFile<?> t2)
	{
		if (t1 == t2)
		{
			return true;
		}
		if (t1 == null)
		{
			return false;
		}
		if (t2 == null)
		{
			return false;
		}
		if (t1.lignesCSV.size() != t2.lignesCSV.size())
		{
			return false;
		}
		// Two empty files are equal whatever their header mode.
		if (t1.lignesCSV.size() == 0)
		{
			return true;
		}
		if (t1.getEntete() != t2.getEntete())
		{
			return false;
		}
		for (int i = 0; i < t1.lignesCSV.size(); i++)
		{
			ILigne<?> l1 = t1.lignesCSV.get(i);
			ILigne<?> l2 = t2.lignesCSV.get(i);
			if (!CSVFile.equals(l1, l2))
			{
				return false;
			}
		}
		return true;
	}

	/** Comparaison de 2 lignes de fichier CSV.
	 * @param l1 Ligne de fichier CSV
	 * @param l2 Ligne de fichier CSV
	 * @return Vrai si les 2 lignes sont "égales" (valeurs identiques)
	 */
	private static boolean equals(ILigne<?> l1, ILigne<?> l2)
	{
		// Cells are compared up to the longer of the two lines.
		int l = Math.max(l1.getSize(), l2.getSize());
		for (int i = 0; i < l; i++)
		{
			if (StringUtils.equals(l1.getValueString(i), l2.getValueString(i)))
			{
				continue;
			}
			else
			{
				return false;
			}
		}
		return true;
	}
}
