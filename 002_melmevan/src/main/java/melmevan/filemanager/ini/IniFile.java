package melmevan.filemanager.ini;

import melmevan.exception.BindingException;
import melmevan.exception.ConceptionException;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.WriteException;
import melmevan.filemanager.AbstratTextFile;
import melmevan.filemanager.FileManager;
import melmevan.filemanager.TypeFile;
import melmevan.filemanager.adapter.Accesseur;
import melmevan.filemanager.annotation.BindingIni;
import melmevan.filemanager.annotation.BindingIni.Category;
import melmevan.filemanager.annotation.Context;
import melmevan.filemanager.annotation.DefaultValue;
import melmevan.filemanager.annotation.MutatorService;
import melmevan.filemanager.binding.Mutator;
import melmevan.filemanager.log.info.LogInfo;

import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fichier ini lié à un objet de type T par les annotations BindingIni de ses champs.
 * <p>
 * Syntaxe : "[section]", "cle=valeur" (clé et valeur sans les blancs qui les entourent), lignes
 * vides et commentaires (';' ou '#' en début de ligne) ignorés. Les clés placées avant toute
 * section forment la section sans nom, celle des clés simples de T. Voir BindingIni pour les noms.
 * <p>
 * synchronizeFromData reporte l'objet dans les sections : les clés et sections que rien ne lie
 * restent telles quelles, une valeur qui se relit à l'identique garde son texte, une clé absente
 * n'est pas ajoutée pour une valeur égale à celle que la lecture aurait donnée, un élément retiré
 * d'une suite retire sa clé ou sa section (avec ses sous-sections).
 */
public class IniFile<T> extends AbstratTextFile {

	public static final String LECTURE_FICHIER_INI = "Lecture Fichier INI: ";
	public static final String ECRITURE_FICHIER_INI = "Ecriture Fichier INI: ";
	public static final String ERREUR_DE_BINDING = "Erreur de binding";
	private static final String SEP_LISTE = ",";
	private static final String SPLIT_LISTE = "\\s*,\\s*";
	private static final Mutator DEFAULT_MUTATOR = new Mutator.MutatorService();

	private final Class<T> clazz;
	private final List<SectionIniFile<T>> sections = new ArrayList<SectionIniFile<T>>();
	private final Map<Class<?>, Mutator> mutators = new HashMap<Class<?>, Mutator>();
	private T data;

	public IniFile(Accesseur accesseur, Class<T> clazz) {
		super(accesseur, TypeFile.INI);
		this.clazz = clazz;
		this.setStrategy(ErrorBindingStrategy.EXCEPTION);
		sections.add(new SectionIniFile<T>(""));
	}

	/**
	 * Lit les sections du fichier ; l'objet sera relié au prochain getData.
	 */
	public void readFile() throws ExceptionMelmevan {
		FileManager.getInstance().getLogFile().add(new LogInfo(LECTURE_FICHIER_INI + accesseur.getName()));
		List<String> lines = extractLineInFile();
		sections.clear();
		SectionIniFile<T> section = new SectionIniFile<T>("");
		sections.add(section);
		for (String line : lines) {
			line = line.trim();
			if (line.isEmpty() || line.charAt(0) == ';' || line.charAt(0) == '#')
				continue;
			if (line.charAt(0) == '[' && line.endsWith("]")) {
				section = section(line.substring(1, line.length() - 1).trim(), true);
			} else {
				int p = line.indexOf('=');
				section.setValue(p < 0 ? line : line.substring(0, p).trim(), p < 0 ? "" : line.substring(p + 1).trim());
			}
		}
		data = null;
	}

	/**
	 * @return l'objet lié aux sections lues (le même jusqu'au prochain readFile ou resetData)
	 */
	@Override
	public T getData() throws ExceptionMelmevan {
		if (data == null) {
			T d = newInstance(clazz);
			read(d, "", sections.get(0));
			data = d;
		}
		return data;
	}

	public void resetData() {
		data = null;
	}

	/**
	 * Reporte les valeurs de l'objet dans les sections ; rien si l'objet n'a pas été lu.
	 */
	public void synchronizeFromData() throws IllegalAccessException, ExceptionMelmevan {
		if (data != null)
			write(data, "", false);
	}

	public void writeFile() throws ExceptionMelmevan {
		FileManager.getInstance().getLogFile().add(new LogInfo(ECRITURE_FICHIER_INI + accesseur.getName()));
		try (PrintStream print = new PrintStream(openOutputStream())) {
			for (SectionIniFile<T> section : sections) {
				if (!section.getSectionName().isEmpty())
					print.println("[" + section.getSectionName() + "]");
				else if (section.getTable().isEmpty())
					continue;
				for (Map.Entry<String, String> e : section.getTable().entrySet())
					print.println(e.getKey() + "=" + e.getValue());
				print.println();
			}
			if (print.checkError())
				throw new IOException(accesseur.getName());
		} catch (IOException e) {
			throw new WriteException(ECRITURE_FICHIER_INI + accesseur.getName(), e, TypeFile.INI);
		}
	}

	/**
	 * @return les sections dans l'ordre du fichier, la section sans nom en premier
	 */
	public Iterable<SectionIniFile<T>> getSection() {
		return Collections.unmodifiableList(sections);
	}

	private SectionIniFile<T> section(String name, boolean create) {
		for (SectionIniFile<T> s : sections)
			if (s.getSectionName().equalsIgnoreCase(name))
				return s;
		if (!create)
			return null;
		SectionIniFile<T> s = new SectionIniFile<T>(name);
		sections.add(s);
		return s;
	}

	private List<String> sectionNames() {
		List<String> names = new ArrayList<String>();
		for (SectionIniFile<T> s : sections)
			names.add(s.getSectionName());
		return names;
	}

	/**
	 * Lie bean à la section sec nommée name ; sec est null quand la section est absente : le bean
	 * garde alors ses valeurs initiales, hormis les valeurs par défaut, et aucune clé n'est requise.
	 */
	private void read(Object bean, String name, SectionIniFile<T> sec) throws ExceptionMelmevan {
		for (Field f : fields(bean.getClass())) {
			try {
				if (f.isAnnotationPresent(Context.class) && sec != null && !name.isEmpty())
					f.set(bean, name);
				BindingIni b = f.getAnnotation(BindingIni.class);
				if (b == null)
					continue;
				if (b.type() == Category.KEY) {
					readKey(bean, f, b, sec);
					continue;
				}
				Class<?> type = f.getType().isArray() ? f.getType().getComponentType() : f.getType();
				String sname = (b.type() == Category.SUBSECTION ? name : "") + b.value();
				if (sname.endsWith("%")) {
					List<String> names = SectionIniFile.series(sectionNames(), sname.substring(0, sname.length() - 1));
					Object array = Array.newInstance(type, names.size());
					for (int i = 0; i < names.size(); i++) {
						Object o = newInstance(type);
						read(o, names.get(i), section(names.get(i), false));
						Array.set(array, i, o);
					}
					f.set(bean, array);
				} else {
					SectionIniFile<T> s = section(sname, false);
					Object o = newInstance(type);
					read(o, s == null ? sname : s.getSectionName(), s);
					f.set(bean, o);
				}
			} catch (IllegalAccessException | RuntimeException e) {
				throw new BindingException(ERREUR_DE_BINDING + " [" + name + "]", e, f);
			}
		}
	}

	private void readKey(Object bean, Field f, BindingIni b, SectionIniFile<T> sec)
			throws ExceptionMelmevan, IllegalAccessException {
		String key = b.value();
		SectionIniFile<T> s = sec;
		int p = key.indexOf("::");
		if (p >= 0) {
			s = section(key.substring(0, p), false);
			key = key.substring(p + 2);
		}
		Mutator m = mutator(f);
		if (key.endsWith("%")) {
			List<String> keys = s == null ? new ArrayList<String>() : s.series(key.substring(0, key.length() - 1));
			String[] values = new String[keys.size()];
			for (int i = 0; i < values.length; i++)
				values[i] = s.getValue(keys.get(i));
			m.set(bean, f, values);
			return;
		}
		String value = s == null ? null : s.getValue(key);
		if (value != null && value.isEmpty() && f.getType() != String.class)
			value = null;
		if (value == null) {
			DefaultValue def = f.getAnnotation(DefaultValue.class);
			if (def != null)
				value = def.value();
			else if (b.requis() && sec != null)
				throw new BindingException("Clé requise absente : " + b.value(), null, f);
			else
				return;
		}
		set(m, bean, f, value);
	}

	private void set(Mutator m, Object bean, Field f, String value) throws IllegalAccessException {
		if (f.getType().isArray())
			m.set(bean, f, value.isEmpty() ? new String[0] : value.trim().split(SPLIT_LISTE, -1));
		else
			m.set(bean, f, value);
	}

	private String text(Mutator m, Object bean, Field f) throws IllegalAccessException {
		if (!f.getType().isArray())
			return m.get(bean, f);
		return f.get(bean) == null ? null : String.join(SEP_LISTE, m.getArray(bean, f));
	}

	/**
	 * @return le texte qu'aurait le champ de fresh après lecture de value, null si value ne se lit pas
	 */
	private String reread(Mutator m, Object fresh, Field f, String value) {
		try {
			set(m, fresh, f, value);
			return text(m, fresh, f);
		} catch (IllegalAccessException | RuntimeException e) {
			return null;
		}
	}

	/**
	 * Reporte bean dans la section name ; full : section nouvelle d'une suite (ou sa sous-section),
	 * où toutes les valeurs non nulles s'écrivent.
	 */
	private void write(Object bean, String name, boolean full) throws IllegalAccessException, ExceptionMelmevan {
		Object fresh = newInstance(bean.getClass());
		for (Field f : fields(bean.getClass())) {
			BindingIni b = f.getAnnotation(BindingIni.class);
			if (b == null || b.readOnly())
				continue;
			if (b.type() == Category.KEY) {
				writeKey(bean, fresh, f, b, name, full);
				continue;
			}
			Object value = f.get(bean);
			String sname = (b.type() == Category.SUBSECTION ? name : "") + b.value();
			if (!sname.endsWith("%")) {
				if (value != null)
					write(value, sname, full && b.type() == Category.SUBSECTION);
				continue;
			}
			String prefix = sname.substring(0, sname.length() - 1);
			List<String> names = SectionIniFile.series(sectionNames(), prefix);
			long last = 0;
			for (String n : names)
				if (SectionIniFile.number(n, prefix) != Long.MAX_VALUE)
					last = Math.max(last, SectionIniFile.number(n, prefix));
			int length = value == null ? 0 : Array.getLength(value);
			for (int i = 0; i < length; i++) {
				String n = i < names.size() ? names.get(i) : prefix + (++last);
				boolean created = section(n, false) == null;
				section(n, true);
				if (Array.get(value, i) != null)
					write(Array.get(value, i), n, created);
			}
			for (int i = length; i < names.size(); i++)
				removeSection(names.get(i));
		}
	}

	private void writeKey(Object bean, Object fresh, Field f, BindingIni b, String name, boolean full)
			throws IllegalAccessException {
		String key = b.value();
		String sname = name;
		int p = key.indexOf("::");
		if (p >= 0) {
			sname = key.substring(0, p);
			key = key.substring(p + 2);
		}
		SectionIniFile<T> s = section(sname, false);
		Mutator m = mutator(f);
		if (key.endsWith("%")) {
			String prefix = key.substring(0, key.length() - 1);
			List<String> keys = s == null ? new ArrayList<String>() : s.series(prefix);
			String[] values = f.get(bean) == null ? new String[0] : m.getArray(bean, f);
			long last = 0;
			for (String k : keys)
				if (SectionIniFile.number(k, prefix) != Long.MAX_VALUE)
					last = Math.max(last, SectionIniFile.number(k, prefix));
			for (int i = 0; i < values.length; i++)
				section(sname, true).setValue(i < keys.size() ? keys.get(i) : prefix + (++last), values[i]);
			for (int i = values.length; i < keys.size(); i++)
				s.deleteValue(keys.get(i));
			return;
		}
		String text = text(m, bean, f);
		String old = s == null ? null : s.getValue(key);
		if (text == null) {
			if (old != null && !old.isEmpty())
				s.deleteValue(key);
			return;
		}
		if (old != null && (text.equals(old) || text.equals(reread(m, fresh, f, old))))
			return;
		if (old == null && !full) {
			DefaultValue def = f.getAnnotation(DefaultValue.class);
			if (text.equals(def != null ? reread(m, fresh, f, def.value()) : text(m, fresh, f)))
				return;
		}
		section(sname, true).setValue(key, text);
	}

	private void removeSection(String name) {
		sections.removeIf(s -> s.getSectionName().equalsIgnoreCase(name)
				|| s.getSectionName().regionMatches(true, 0, name + ".", 0, name.length() + 1));
	}

	private Mutator mutator(Field f) {
		MutatorService ms = f.getAnnotation(MutatorService.class);
		if (ms == null)
			return DEFAULT_MUTATOR;
		return mutators.computeIfAbsent(ms.value(), c -> {
			try {
				return (Mutator) newInstance(c);
			} catch (ConceptionException e) {
				throw new IllegalArgumentException(e.getMessage(), e);
			}
		});
	}

	private static List<Field> fields(Class<?> c) {
		List<Field> lst = new ArrayList<Field>();
		for (; c != null && c != Object.class; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (!Modifier.isStatic(f.getModifiers())
						&& (f.isAnnotationPresent(BindingIni.class) || f.isAnnotationPresent(Context.class))) {
					f.setAccessible(true);
					lst.add(f);
				}
		return lst;
	}

	private static <U> U newInstance(Class<U> c) throws ConceptionException {
		try {
			Constructor<U> constructor = c.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new ConceptionException("Instanciation impossible : " + c.getName(), e);
		}
	}
}
