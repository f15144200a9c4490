package com.renrovan.ui.core.converter;

import com.mirilio.tgs.base.converter.DataConverters;
import com.mirilio.tgs.base.core.ConsoleOut;
import com.mirilio.tgs.base.model.IModelLigne;
import com.mirilio.tgs.base.model.IModelLigneProvider;
import com.mirilio.tgs.base.model.ModelObject;

import melmevan.util.StringUtils;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.math.BigDecimal;
import java.util.Date;

import org.eclipse.core.databinding.conversion.IConverter;

/**
 * Création d'objets par leur classe ou leur nom de classe, et conversion entre une ligne de table
 * et un modèle dont les propriétés portent les noms des colonnes.
 */
public class BindingConverters {

	/**
	 * @return l'objet construit avec ces arguments, null en cas d'échec
	 */
	public static <T> T createClass(Class<? extends T> clazz, Class<?>[] paramTypes, Object... args) {
		if (clazz == null)
			return null;
		try {
			return clazz.getConstructor(paramTypes).newInstance(args);
		} catch (ReflectiveOperationException | RuntimeException e) {
			ConsoleOut.printSWT("createClass " + clazz.getName() + ": " + e, 1);
			return null;
		}
	}

	/**
	 * @return la classe de ce nom si elle hérite de superClazz, null sinon
	 */
	@SuppressWarnings("unchecked")
	public static <Y> Class<Y> createsubClazz(String className, Class<?> superClazz) {
		if (className == null || className.isEmpty())
			return null;
		try {
			Class<?> c = Class.forName(className);
			return superClazz.isAssignableFrom(c) ? (Class<Y>) c : null;
		} catch (ClassNotFoundException e) {
			ConsoleOut.printSWT("createsubClazz " + className + ": " + e, 1);
			return null;
		}
	}

	/**
	 * @return une instance de la classe de ce nom (constructeur sans argument), null en cas d'échec
	 */
	public static <X> X createSubclass(String className, Class<X> clazz) {
		Class<? extends X> c = createsubClazz(className, clazz);
		return createClass(c, new Class<?>[0]);
	}

	/**
	 * Propriété du bean qui porte le nom de la colonne (partie après ':'), à la casse près.
	 */
	static PropertyDescriptor property(Class<?> beanClass, String col) {
		String name = col.substring(col.lastIndexOf(':') + 1);
		try {
			for (PropertyDescriptor pd : Introspector.getBeanInfo(beanClass).getPropertyDescriptors()) {
				if (pd.getName().equalsIgnoreCase(name) && pd.getReadMethod() != null && pd.getWriteMethod() != null)
					return pd;
			}
		} catch (IntrospectionException e) {
			ConsoleOut.printSWT("property " + col + ": " + e, 1);
		}
		return null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static Object toValue(Class<?> type, String s) {
		if (type == String.class)
			return s;
		if (s == null || s.isEmpty())
			return type.isPrimitive() ? 0 : null;
		if (type == Date.class)
			return new DataConverters.DateConverter().convertFromString(s);
		if (type.isEnum())
			return Enum.valueOf((Class<Enum>) type, s);
		if (type == int.class || type == Integer.class)
			return Integer.valueOf(s.trim());
		if (type == long.class || type == Long.class)
			return Long.valueOf(s.trim());
		if (type == double.class || type == Double.class)
			return Double.valueOf(s.trim());
		if (type == boolean.class || type == Boolean.class)
			return StringUtils.parseBoolean(s.trim());
		if (type == BigDecimal.class)
			return new BigDecimal(s.trim());
		return null;
	}

	static String toText(Object value) {
		if (value == null)
			return "";
		if (value instanceof Date)
			return new DataConverters.DateConverter().convertToString((Date) value);
		return value.toString();
	}

	/**
	 * Ligne (IModelLigne) vers un nouveau modèle rempli par les colonnes de même nom.
	 */
	public static class ModelLigneConverter implements IConverter {
		Class<? extends ModelObject> modelClazz;
		IModelLigneProvider provider;

		public ModelLigneConverter(Class<? extends ModelObject> modelClazz, IModelLigneProvider provider) {
			this.modelClazz = modelClazz;
			this.provider = provider;
		}

		public void setProvider(IModelLigneProvider provider) {
			this.provider = provider;
		}

		@Override
		public Object convert(Object fromObject) {
			ModelObject mo = createClass(modelClazz, new Class<?>[0]);
			if (mo == null || !(fromObject instanceof IModelLigne) || provider == null)
				return mo;
			IModelLigne l = (IModelLigne) fromObject;
			String[] entetes = provider.getEntetes();
			for (int i = 0; i < entetes.length; i++) {
				PropertyDescriptor pd = property(modelClazz, entetes[i]);
				if (pd == null)
					continue;
				try {
					pd.getWriteMethod().invoke(mo, toValue(pd.getPropertyType(), l.getModelElement(provider.getIndex(entetes[i]))));
				} catch (ReflectiveOperationException | RuntimeException e) {
					ConsoleOut.printSWT("ModelLigneConverter " + entetes[i] + ": " + e, 1);
				}
			}
			return mo;
		}

		@Override
		public Object getFromType() {
			return IModelLigne.class;
		}

		@Override
		public Object getToType() {
			return modelClazz;
		}
	}

	/**
	 * Modèle vers une ligne : la ligne donnée, sinon une nouvelle ligne du fournisseur ; chaque
	 * colonne qui a une propriété de même nom en reçoit la valeur.
	 */
	public static class ModelObjectConverter implements IConverter {
		IModelLigneProvider provider;
		IModelLigne ligne;

		public ModelObjectConverter(IModelLigneProvider provider, IModelLigne ligne) {
			this.provider = provider;
			this.ligne = ligne;
		}

		public void setProvider(IModelLigneProvider provider) {
			this.provider = provider;
		}

		public void setLigne(IModelLigne ligne) {
			this.ligne = ligne;
		}

		@Override
		public Object convert(Object fromObject) {
			if (!(fromObject instanceof ModelObject) || provider == null)
				return null;
			IModelLigne l = ligne != null ? ligne : provider.createLigne();
			String[] entetes = provider.getEntetes();
			for (int i = 0; i < entetes.length; i++) {
				PropertyDescriptor pd = property(fromObject.getClass(), entetes[i]);
				if (pd == null)
					continue;
				try {
					l.setModelElement(provider.getIndex(entetes[i]), toText(pd.getReadMethod().invoke(fromObject)));
				} catch (ReflectiveOperationException | RuntimeException e) {
					ConsoleOut.printSWT("ModelObjectConverter " + entetes[i] + ": " + e, 1);
				}
			}
			return l;
		}

		@Override
		public Object getFromType() {
			return ModelObject.class;
		}

		@Override
		public Object getToType() {
			return IModelLigne.class;
		}
	}
}
