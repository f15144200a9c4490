/*
 * Contract for field identifiers: each reports its uid key and its flags, and builds the value
 * object that represents it in a document through createValue. UID is the base implementation; the
 * nested subclasses override createValue and a few flags to produce dates, constants, overrides,
 * groups, line elements, system values and period tests. The interface constant lstForcageUIDs is
 * one shared list to which every ForcageUID constructor adds itself.
 */
package melmevan.util.uid;

import melmevan.document.IDocument;
import melmevan.listener.IValidationDocument;
import melmevan.listener.element.DateValue;
import melmevan.listener.element.DocumentValue;
import melmevan.listener.element.ForcageEtenduValue;
import melmevan.listener.element.ForcageValue;
import melmevan.listener.element.GroupDatasValue;
import melmevan.listener.element.IValue;
import melmevan.listener.element.LigneElementValue;
import melmevan.listener.element.SystemValue;
import melmevan.listener.element.TestPeriodeValue;
import melmevan.listener.element.Value;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface IUid {

	/**
	 * Every value it creates starts with the fixed text given at construction.
	 */
	public class ConstantUID extends UID {
		String value;

		public ConstantUID(String uid,String text) {
			super(uid);
			this.value = text;
		}

		@Override
		public Value createValue(IDocument iTaskDocument) {
			return new Value(this,value,iTaskDocument);
		}

		@Override
		public String toString() {
			return "UID Constant[" + uid + "]";
		}
	}

	public class DateUID extends UID {
		public DateUID(String uid) {
			super(uid);
		}

		@Override
		public boolean isDate() {
			return true;
		}

		@Override
		public DateValue createValue(IDocument iTaskDocument) {
			return new DateValue(this,iTaskDocument);
		}

		@Override
		public String toString() {
			return "UID Date[" + uid + "]";
		}
	}

	public class ForcageUID extends UID {

		public enum ZoneNiveau {
			Facture, Acte;
		}

		public enum ZoneType {
			AMO, AMC;
		}

		/**
		 * Each zone carries a level and a type; only the two Acte zones return true from isActe.
		 */
		public enum ZoneForcage {
			_1440_1(ZoneNiveau.Facture, ZoneType.AMO),
			_1440_2(ZoneNiveau.Facture, ZoneType.AMC),
			_2000_2(ZoneNiveau.Acte, ZoneType.AMO),
			_2010_2(ZoneNiveau.Acte, ZoneType.AMC);

			final ZoneNiveau niveau;
			final ZoneType type;

			private ZoneForcage(ZoneNiveau niveau, ZoneType type) {
				this.niveau = niveau;
				this.type = type;

			}

			public final ZoneNiveau getNiveau() {
				return niveau;
			}

			public final ZoneType getType() {
				return type;
			}

			public boolean isActe() {
				if (this.niveau == ZoneNiveau.Acte)
					return true;
				return false;
			}

		}

		final ZoneForcage zoneForcage;

		boolean modeEtendu = false;

		/**
		 * The zone's isActe result becomes the column flag, so Acte zones report isColumn true.
		 * The new instance is also appended to the shared lstForcageUIDs, once per construction,
		 * so building it twice adds two entries.
		 */
		public ForcageUID(String uid, ZoneForcage zoneForcage) {
			super(uid, zoneForcage.isActe());
			this.zoneForcage = zoneForcage;
			lstForcageUIDs.add(this);

		}

		public ForcageUID(String uid, ZoneForcage zoneForcage,
				boolean modeEtenduIn) {
			super(uid, zoneForcage.isActe());
			this.zoneForcage = zoneForcage;
			lstForcageUIDs.add(this);
			this.modeEtendu = modeEtenduIn;
		}

		public final ZoneForcage getZoneForcage() {
			return zoneForcage;
		}

		/**
		 * Extended mode builds a ForcageEtenduValue instead of a plain ForcageValue.
		 */
		@Override
		public ForcageValue createValue(IDocument iTaskDocument) {
			if (modeEtendu)
				return new ForcageEtenduValue(this,iTaskDocument);
			return new ForcageValue(this,iTaskDocument);
		}

		@Override
		public String toString() {
			return "UID Forcage[" + uid + "]";
		}
	}

	public class GroupDatasUID extends UID {

		public GroupDatasUID(String uid, boolean table) {
			super(uid, table);
		}

		public GroupDatasUID(String uid) {
			super(uid);
		}

		@Override
		public GroupDatasValue createValue(IDocument iTaskDocument) {
			return new GroupDatasValue(this,iTaskDocument);

		}

		@Override
		public String toString() {
			return "UID GroupData[" + uid + "]";
		}

		@Override
		public boolean isDerive() {
			return true;
		}
	}

	public class LigneValueUID extends UID {

		public LigneValueUID(String uid, LigneUID v, String id) {
			super(uid);
			this.value = v;
			this.id = id;
		}

		LigneUID value = null;
		String id = null;

		@Override
		public LigneElementValue createValue(IDocument iTaskDocument) {
			return new LigneElementValue(this,iTaskDocument,value, id);
		}

		/**
		 * Takes its column flag from the wrapped LigneUID, so constructing it with a null LigneUID
		 * makes this call throw.
		 */
		@Override
		public boolean isColumn() {
			return value.isColumn();
		}

		@Override
		public String toString() {
			return "UID LigneValue[" + uid + "]";
		}

		@Override
		public boolean isDerive() {
			return true;
		}
	}

	public class QuestionUID extends UID {

		public QuestionUID(String uid) {
			super(uid);
		}

	}

	public class SystemUID extends UID {
		String arg = null;
		IUid baseTime = null;

		public SystemUID(String uid, String arg) {
			
			this(uid, arg,null);

		}
		
		public final String getArg() {
			return arg;
		}

		public final IUid getBaseTime() {
			return baseTime;
		}

		public SystemUID(String uid, String arg,IUid baseTime) {
			super(uid);
			this.arg=arg;
			this.baseTime=baseTime;

		}

		@Override
		public boolean isSystem() {
			return true;
		}

		@Override
		public SystemValue createValue(IDocument iTaskDocument) {
			return new SystemValue(this,iTaskDocument);
		}

		@Override
		public String toString() {
			return "UID Date[" + uid + "]";
		}

		/**
		 * Builds a fresh SystemValue for the document on each call and returns its current value.
		 */
		public String getValue(IDocument iTaskDocument) {
			return (createValue(iTaskDocument)).getCurrentValue();
		}
	}

	public class TestPeriode extends UID {

		/**
		 * The asserts check that v is a period and id is a date, but only when the JVM runs with
		 * assertions enabled.
		 */
		public TestPeriode(String uid, IUid v, IUid id) {
			super(uid);
			this.value = v;
			this.id = id;
			assert v.isPeriode();
			assert id.isDate();
		}

		IUid value = null;
		IUid id = null;

		@Override
		public TestPeriodeValue createValue(IDocument iTaskDocument) {
			return new TestPeriodeValue(this,iTaskDocument,value, id);
		}

		@Override
		public boolean isColumn() {
			return value.isColumn();
		}

		@Override
		public String toString() {
			return "UID LigneValue[" + uid + "]";
		}

		@Override
		public boolean isDerive() {
			return true;
		}
	}

/**
 * Default identifier. The boolean passed at construction becomes isColumn, and isEmpty is always
 * true. Values are plain DocumentValue objects, seeded with initvalue when one was set.
 */
public class UID implements IUid {

		final String uid;
		final boolean flag;
		private String initvalue = null;

		public UID(String uid) {
			this.uid = uid;
			this.flag = false;
		}

		@Override
		public boolean isEmpty() {
			return true;
		}

		public final String getInitvalue() {
			return initvalue;
		}

		public final UID setInitvalue(String initvalue) {
			this.initvalue = initvalue;
			return this;
		}

		@Override
		public boolean isSystem() {
			return false;
		}

		public UID(String uid, boolean flag) {
			this.uid = uid;
			this.flag = flag;
		}

		@Override
		public final String getUid() {
			return uid;
		}

		/**
		 * Equality and hashing rest on the uid string alone, plus the exact runtime class in
		 * equals. A DateUID and a UID sharing a uid are therefore not equal, and a null uid makes
		 * hashCode throw NullPointerException.
		 */
		@Override
		public int hashCode() {
			return uid.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			final UID other = (UID) obj;
			if (!uid.equals(other.uid))
				return false;
			return true;
		}

		@Override
		public boolean isDate() {
			return false;
		}

		@Override
		public boolean isPeriode() {
			return false;
		}

		@Override
		public boolean isColumn() {
			return flag;
		}

		@Override
		public IValue createValue(IDocument iTaskDocument) {
			final IValue iv = new DocumentValue(this, iTaskDocument);
			if (initvalue != null)
				iv.setCurrentValue(initvalue);
			return iv;
		}

		@Override
		public String toString() {
			return "UID [" + uid + "]";
		}

		@Override
		public String getFormatterID() {
			return null;
		}

		@Override
		public boolean isReadOnly() {
			return false;
		}

		boolean derive = false;

		/**
		 * setDerive controls this for plain UIDs, while GroupDatasUID, LigneValueUID and
		 * TestPeriode override it to always return true.
		 */
		@Override
		public boolean isDerive() {
			return derive;
		}

		public UID setDerive(boolean derive) {
			this.derive = derive;
			return this;
		}

	}

	public class DocUID extends UID {

		public DocUID(String uid, String label) {
			super(uid);
			this.label = label;
		}

		public DocUID(String uid) {
			super(uid);
		}

		protected ArrayList<Class<? extends IValidationDocument>> iValidationDocuments = new ArrayList<Class<? extends IValidationDocument>>();

		private String label;

		/**
		 * Returns a new array on each call, so changing it does not affect the registered list.
		 */
		public final Class<? extends IValidationDocument>[] getiValidationDocument() {
			return iValidationDocuments
					.toArray(new Class[iValidationDocuments.size()]);
		}

		/**
		 * Ignores a class already registered, keeping one entry per class.
		 */
		public final DocUID addiValidationDocument(
				Class<? extends IValidationDocument> iValidationDocument) {
			if (!iValidationDocuments.contains(iValidationDocument))
				iValidationDocuments.add(iValidationDocument);

			return this;
		}

		/**
		 * Unlike the single-class overload, this adds every class without checking for an existing
		 * entry.
		 */
		public final DocUID addiValidationDocument(
				Class<? extends IValidationDocument>... iValidationDocument) {
			for (Class<? extends IValidationDocument> ivd : iValidationDocument)
				iValidationDocuments.add(ivd);
			return this;
		}

		public String getLabel() {
			if (label == null)
				return "";
			return label;
		}

		@Override
		public String toString() {
			return "UID Doc[" + uid + "]";
		}

		/**
		 * Document identifiers produce no value object.
		 */
		@Override
		public IValue createValue(IDocument iTaskDocument) {
			return null;
		}
	}

	public class ValidUID extends UID implements IValidLabel {
		String _label;

		public ValidUID(String uid, String label, boolean flag) {
			super(uid, flag);
			_label = label;
		}

		@Override
		public String getLabeltxt() {
			return _label;
		}
	}

	abstract boolean isDate();

	abstract boolean isPeriode();

	boolean isColumn();

	boolean isSystem();

	public String getUid();

	IValue createValue(IDocument iTaskDocument);

	String getFormatterID();

	boolean isReadOnly();

	boolean isDerive();

	boolean isEmpty();

	/**
	 * As an interface field this is implicitly public, static and final, so every ForcageUID in
	 * the program lands in this one list.
	 */
	final ListForcage lstForcageUIDs = new ListForcage();

	public final class ListForcage extends ArrayList<ForcageUID> {

		private static final long serialVersionUID = 5953797384746968814L;

		/**
		 * Filters by identity on the enum constant and returns a read-only snapshot, which does
		 * not track later additions.
		 */
		public List<ForcageUID> subList(ForcageUID.ZoneForcage z) {
			List<ForcageUID> l = new ArrayList<ForcageUID>();
			for (ForcageUID f : this) {
				if (f.getZoneForcage() == z)
					l.add(f);
			}
			return Collections.unmodifiableList(l);
		}
	}
}
