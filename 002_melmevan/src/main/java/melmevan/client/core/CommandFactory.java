/*
 * Command lines are built here for a card reader as LogString values, from a command name plus one
 * option picked by the constructor used. The option is a suffix, a flag that drops parameters, a
 * timestamp format, or a date Format. Commands that carry a PIN go through maskAppend. The name
 * CHECKCERT marks an internal command, which createInternalCmd turns into an inner
 * InternalCheckAssertion. That object runs a CheckAssertion and is fed the responses.
 */
package melmevan.client.core;

import melmevan.client.config.ConfProperties;
import melmevan.client.constante.ISelectionProperties;
import melmevan.communication.LogString;
import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.lecteur.config.ParamLecteur;
import melmevan.time.TimeFormat;
import melmevan.time.TimeManager;
import melmevan.tlsi.assertion.CheckAssertion;
import melmevan.util.ByteArray;
import melmevan.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;

public class CommandFactory implements ISelectionProperties {
	public String commande;
	boolean gen;

	public FileAccesseur batchFile;
	TimeFormat fdate = null;
        Format format = null;

	ConfProperties.ConnProperties confTest;
	String suffix;
        /**
         * Defaults to true; only the boolean constructor can turn off the reader number and
         * timestamp.
         */
        boolean withParams = true;



	/**
	 * All the other constructors chain here and then set one extra option, so an instance carries
	 * at most one of suffix, date, format or withParams=false.
	 */
	public CommandFactory(ConfProperties.ConnProperties confTest, String cmd) {
            gen = true;
		this.confTest = confTest;
		commande = cmd;
	}

	public CommandFactory(ConfProperties.ConnProperties confTest, String commande, String suffix) {
		this(confTest, commande);
		this.suffix = suffix;
	}
        public CommandFactory(ConfProperties.ConnProperties confTest, String commande, boolean withParams) {
		this(confTest, commande);
                this.withParams = withParams;
	}

	public CommandFactory(ConfProperties.ConnProperties confTest, String commande, TimeFormat date) {
		this(confTest, commande);
		this.fdate = date;
	}

        public CommandFactory(ConfProperties.ConnProperties confTest, String commande, Format format) {
		this(confTest, commande);
		this.format = format;
	}


	private String getServiceADR() {
		String version = confTest.getInProp(ISelectionProperties.PACKAGE_ADR);
		// An empty package.adr gives plain "ADR"; version "2" gives "ADR^2".
		return new StringBuilder("ADR").append(StringUtils.isEmpty(version) ? "" : "^" + version).toString();
	}

	/**
	 * Suffix wins over every other option and is appended with no separator: "LEC", reader 1 and
	 * suffix "|X" give "LEC|1|X". Otherwise you get "LEC|1|<timestamp>" when a date format is set,
	 * "LEC|1" when it is not, and "LEC" alone when withParams is false.
	 */
	public LogString buildCmd(ParamLecteur paramLec) {
                if(suffix!=null)
                    return new LogString( new StringBuilder(String.valueOf(commande)).append("|").append(paramLec.getLecteur()).append(suffix).toString());
                if(withParams) {
                    if (fdate != null) {
			return new LogString( new StringBuilder(String.valueOf(commande)).append("|").append(paramLec.getLecteur()).append("|")
					.append(fdate.currentTimeStamp()).toString());
                    }
                    return new LogString( new StringBuilder(String.valueOf(commande)).append("|").append(paramLec.getLecteur()).toString());
                }
                return new LogString(commande);
	}

	/**
	 * The PIN is added with maskAppend rather than append. LECVITA needs the TimeFormat
	 * constructor, because its timestamp comes before the PIN. ASSERTIONPS adds the ADR service
	 * and "F" after the PIN. Any other name falls back to buildCmd.
	 */
	public LogString buildCmdWithPin(ParamLecteur param) {
		LogString ls = new LogString();
		ls.append(commande);
		ls.append(param.getLecteur());
		if ("LECPS".equals(commande)) {
			ls.maskAppend(param.getCodepin());
		} else if ("LECVITA".equals(commande)) {
			ls.append(fdate.currentTimeStamp());
			ls.maskAppend(param.getCodepin());
		} else if ("ASSERTIONPS".equals(commande)) {
			ls.maskAppend(param.getCodepin());
			ls.append(getServiceADR());
			ls.append("F");
		} else {
                    return buildCmd(param);
                }
		return ls;
	}

        /**
         * Only MAJDATE gives a command, and it needs format set, since a switch on a null enum
         * throws. DATE writes the date with FORMAT_DATE and DATETIME with FORMAT_DATE_HM. Every
         * other command name gives null.
         */
        public LogString buildCmdDate(ParamLecteur param, Date d) {
            if ("MAJDATE".equals(commande)) {
                    switch (format) {
                        case DATE: return new LogString( new StringBuilder(String.valueOf(commande)).append("|").append(param.getLecteur()).append("|")
					.append(TimeManager.FORMAT_DATE.getTimeStamp(d)).toString());
                        case DATETIME: return new LogString( new StringBuilder(String.valueOf(commande)).append("|").append(param.getLecteur()).append("|")
					.append(TimeManager.FORMAT_DATE_HM.getTimeStamp(d)).toString());
                    }
            }
            return null;
        }


	public final String getCmdName() {
		return commande;
	}
	/**
	 * Tests the same name as isCheckAssertion, so createInternalCmd returns non-null exactly when
	 * this is true.
	 */
	public boolean isInternalCmd() {
		return "CHECKCERT".equals(commande);
	}

	public InternalCommand createInternalCmd(ConfProperties.DiagnosticProperties diag) {

		if (isCheckAssertion()) {
			return this.new InternalCheckAssertion(diag);
		}
		return null;
	}

	public void addRetourInternal(ByteArray bt) {
		if (isCheckAssertion()) {

		}

	}

	private boolean isCheckAssertion() {
		return "CHECKCERT".equals(commande);
	}
        public enum Format{ DATE, DATETIME };

	/**
	 * The caller sends the byte arrays returned by runInternal and passes each response back
	 * through addRetourCmd. getFactory links the command back to the factory that created it.
	 */
	public interface InternalCommand {
		public ArrayList<ByteArray> runInternal();

		public CommandFactory getFactory();

		public void addRetourCmd(String cmd, ByteArray bt);
	}

	/**
	 * An inner, non-static class, so each instance is tied to the CommandFactory that created it,
	 * which getFactory returns.
	 */
	class InternalCheckAssertion implements InternalCommand {
		CheckAssertion check = new CheckAssertion();

		public InternalCheckAssertion(ConfProperties.DiagnosticProperties diag) {
			// The mask comes from the diagnostic "mask" property read as an int. CRL download is
			// the "crl" property parsed as a boolean.
			check.setMask(diag.getDiagnosticPropInt(DIAGNOSTIC_ERROR_MASK));
			check.setDownloadCRL(StringUtils.parseBoolean(diag.getDiagnosticProp(DIAGNOSTIC_DOWNLOAD_CRL)));

		}

		@Override
		public CommandFactory getFactory() {
			return CommandFactory.this;
		}

		@Override
		public ArrayList<ByteArray> runInternal() {
			ArrayList<ByteArray> lstSend = new ArrayList<ByteArray>();
			check.run(lstSend, true);
			return lstSend;

		}

		@Override
		public void addRetourCmd(String cmd, ByteArray bt) {
			// The command name is not used; every response goes to the same CheckAssertion.
			check.addRetour(bt);
		}

	}
}
