package melmevan.filemanager.csv;

import melmevan.exception.BindingException;
import melmevan.exception.ConceptionException;
import melmevan.filemanager.annotation.BindingCSV;
import melmevan.ligne.LigneUtil;
import melmevan.table.ILigne;
import melmevan.table.IName;
import melmevan.util.StringUtils;

import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Ligne d'un fichier CSV. Les champs @BindingCSV de la classe du fichier sont remplis à partir des cellules (getData) et
 * les cellules à partir des champs (synchronizeFromData).
 */
public class LineCSVFile<T> implements ILigne<T>
{
	private String[]			ligne;
	private final CSVFile<T>	file;
	/** Objet issu du dernier getData, relu par synchronizeFromData. */
	private T					data	= null;

	/**
	 * @param ligne Cellules de la ligne
	 * @param file Fichier de la ligne
	 */
	public LineCSVFile(String[] ligne, CSVFile<T> file)
	{
		this.ligne = ligne;
		this.file = file;
	}

	@Override
	public int getSize()
	{
		return this.ligne.length;
	}

	@Override
	public String[] getLigne()
	{
		return this.ligne;
	}

	@Override
	public String getValueString(int i)
	{
		return i >= 0 && i < this.ligne.length ? StringUtils.notNull(this.ligne[i]) : "";
	}

	@Override
	public String getValueString(String col)
	{
		return this.getValueString(this.indexOfEntete(col));
	}

	@Override
	public String getValueString(IName col)
	{
		return col == null ? "" : this.getValueString(col.getName());
	}

	@Override
	public int getValueInt(String col)
	{
		return StringUtils.parseInteger(this.getValueString(col).trim());
	}

	@Override
	public int getValueInt(IName col)
	{
		return col == null ? 0 : this.getValueInt(col.getName());
	}

	/**
	 * La ligne est allongée de cellules vides jusqu'à l'index i si besoin ; un index négatif est ignoré.
	 */
	@Override
	public void setValueString(int i, String value)
	{
		if (i < 0)
		{
			return;
		}
		if (i >= this.ligne.length)
		{
			int l = this.ligne.length;
			this.ligne = Arrays.copyOf(this.ligne, i + 1);
			Arrays.fill(this.ligne, l, i, "");
		}
		this.ligne[i] = value;
	}

	@Override
	public void setValueString(String col, String value)
	{
		this.setValueString(this.indexOfEntete(col), value);
	}

	@Override
	public int indexOfEntete(String col)
	{
		return this.file.indexOfEntete(col);
	}

	/**
	 * Une ligne "colonne = valeur" par cellule, la colonne nommée par l'entête (TITRES_COLONNES) ou par son index.
	 */
	@Override
	public String toDataString(int mod, boolean shortname)
	{
		String[] entete = this.file.entete2();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < this.ligne.length; i++)
		{
			sb.append(i < entete.length ? LigneUtil.convert(entete[i], shortname) : String.valueOf(i));
			sb.append(" = ").append(this.getValueString(i)).append(" \n");
		}
		return sb.toString();
	}

	/**
	 * Crée un objet de la classe du fichier et remplit ses champs @BindingCSV. Une valeur qui ne se convertit pas est
	 * passée à CSVFile.register, qui la lève ou la garde selon la stratégie.
	 * 
	 * @return l'objet, null si le fichier n'a pas de classe
	 */
	@Override
	public T getData() throws ConceptionException, BindingException
	{
		Class<? extends T> clazz = this.file.getMetaClass();
		if (clazz == null)
		{
			return null;
		}
		T obj;
		try
		{
			Constructor<? extends T> c = clazz.getDeclaredConstructor();
			c.setAccessible(true);
			obj = c.newInstance();
		}
		catch (ReflectiveOperationException | RuntimeException e)
		{
			throw new ConceptionException("la classe n'est pas instanciable:" + clazz.getName(), e);
		}
		for (Field f : bindingFields(clazz))
		{
			try
			{
				f.set(obj, convert(f.getType(), this.getValueString(f.getAnnotation(BindingCSV.class).value())));
			}
			catch (Exception e)
			{
				this.file.register(e, f);
			}
		}
		this.data = obj;
		return obj;
	}

	/**
	 * Recopie dans les cellules les champs @BindingCSV de l'objet rendu par le dernier getData.
	 */
	public void synchronizeFromData() throws BindingException
	{
		if (this.data == null)
		{
			return;
		}
		for (Field f : bindingFields(this.data.getClass()))
		{
			try
			{
				Object v = f.get(this.data);
				this.setValueString(f.getAnnotation(BindingCSV.class).value(),
				        v == null ? "" : v instanceof Enum ? ((Enum<?>) v).name() : v.toString());
			}
			catch (Exception e)
			{
				this.file.register(e, f);
			}
		}
	}

	/**
	 * Ecrit la ligne encodée par le fichier.
	 */
	public void writeLigne(PrintStream print)
	{
		print.println(this.file.encode(this.ligne));
	}

	/**
	 * Champs @BindingCSV non statiques de la classe et de ses ancêtres.
	 */
	private static List<Field> bindingFields(Class<?> clazz)
	{
		List<Field> lst = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass())
		{
			for (Field f : c.getDeclaredFields())
			{
				if (f.isAnnotationPresent(BindingCSV.class) && !Modifier.isStatic(f.getModifiers()))
				{
					f.setAccessible(true);
					lst.add(f);
				}
			}
		}
		return lst;
	}

	/**
	 * Conversion d'une cellule vers le type d'un champ : texte, énumération (par nom puis par toString), entier, long,
	 * réel, booléen. Une cellule vide donne null, ou la valeur par défaut d'un type primitif.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static Object convert(Class<?> type, String s)
	{
		if (type == String.class)
		{
			return s;
		}
		s = s.trim();
		if (s.isEmpty())
		{
			return !type.isPrimitive() ? null : type == boolean.class ? Boolean.FALSE : (Object) Integer.valueOf(0);
		}
		if (type.isEnum())
		{
			for (Object o : type.getEnumConstants())
			{
				if (((Enum) o).name().equals(s) || o.toString().equals(s))
				{
					return o;
				}
			}
			throw new IllegalArgumentException("valeur inconnue pour " + type.getSimpleName() + ": " + s);
		}
		if (type == int.class || type == Integer.class)
		{
			return Integer.valueOf(s);
		}
		if (type == long.class || type == Long.class)
		{
			return Long.valueOf(s);
		}
		if (type == double.class || type == Double.class)
		{
			return Double.valueOf(s);
		}
		if (type == boolean.class || type == Boolean.class)
		{
			if (!StringUtils.isBoolean(s))
			{
				throw new IllegalArgumentException("booléen attendu: " + s);
			}
			return Boolean.valueOf(StringUtils.parseBoolean(s));
		}
		throw new IllegalArgumentException("type non géré: " + type.getName());
	}
}
