/*
 * Holds one log record (date, nature, error type, integer code, label and location) and renders it
 * three ways: a pipe-separated log line, a console message, and a remote form that starts with a
 * ByteArray marker. remoteLog parses that remote form back into a record whose nature is
 * REMOTE_ERROR or REMOTE_WARNING, so writeRemoteLog and remoteLog pair up across the link. The
 * date is not carried over, because the receiving side stamps its own current date. Newlines in
 * the label and location are written as "{}" so each record stays on one line.
 */
package melmevan.filemanager.log.info;

import melmevan.exception.ExceptionMelmevan;
import melmevan.time.TimeManager;
import melmevan.util.ByteArray;
import melmevan.util.StringUtils;

import java.util.Date;

/**
 * La classe LogInfo enregistre une date, un code et un libelle conséquent de cet enregistrement. Il permet d'obtenir une ligne de log
 */
public class LogInfo{
	
	 /**
     * Nature - Enumeration de type de log.
     */
    public enum Nature {
    	INFO("Information"),
    	WARNING("Avertissement"),
    	ERROR("Erreur"),
    	GLOBAL("Global"),
    	DUMP("Dump"),
    	REMOTE_ERROR("Remontee d'erreur"),
    	REMOTE_WARNING("Remontee d'avertissement");
    	
    	String label = ""; 
    	Nature(String label) {
    		this.label = label;
    	}

    	/**
    	 * Only ERROR and REMOTE_ERROR count as errors; isWarning and isRemote test their two
    	 * natures the same way.
    	 */
    	public boolean isError() {
    		if (this == Nature.ERROR)
    			return true;
    		if (this == Nature.REMOTE_ERROR)
    			return true;
    		return false;
    	}

    	public boolean isWarning() {
    		if (this == Nature.WARNING)
    			return true;
    		if (this == Nature.REMOTE_WARNING)
    			return true;
    		return false;
    	}

    	public boolean isRemote() {
    		if (this == Nature.REMOTE_ERROR)
    			return true;
    		if (this == Nature.REMOTE_WARNING)
    			return true;
    		return false;
    	}
    	
    	/**
    	 * Returns the French label, whereas writeMessage and writeDisplayMessage print name().
    	 */
    	public String toString() {
    		return label;
    	}
    	
    }

    /**
     * nature de l'erreur
     */
    public enum TypeError {
    	INTERNE,SSV,UNDEF,FLUX,SQL,DOSSIER, STS, MAJ,ADR,SCAN,SCOR, CHIFFREMENT, INS;
    	/**
    	 * UNDEF prints as an empty string so the error-type column of a log line stays blank.
    	 */
    	public String toShowString() {
    		if (this == UNDEF)
    			return "";
    		return name();
    	}
    }

	
	protected Date date; //!< date de l'enregistrement
	protected Nature nature=Nature.INFO;  //!< type de log
	protected TypeError typeError = TypeError.UNDEF;
	private int code; //!< code
	
	private String libelle; //!< libelle
	private String emplacement; //!< emplacement du libelle
	private IContexteLogInfo icontexte;
	
	protected ExceptionMelmevan cause = null;

	/** Enregistrement de Log avec une nature, un code et un libelle */
    public LogInfo(int code, String libelle, LogInfo.Nature nature){
    	this(null, code, libelle, nature, null);
    }

	/** Enregistrement de Log d'information avec un libelle */
    public LogInfo(String libelle){
    	this(null, 0, libelle, LogInfo.Nature.INFO, null);
    }
    
	/** Enregistrement de Log avec une nature, une date, un code et un libelle */
    public LogInfo(Date date, int code, String libelle, LogInfo.Nature nature, TypeError typeError){
    	// The Date is cloned so that later changes to the caller's object cannot alter the record,
    	// and null falls back to the current date from TimeManager.
    	this.date = date != null ? (Date)date.clone() : TimeManager.getInstance().getCurrentDate();
		this.libelle = libelle; 
		this.nature = nature != null ? nature : Nature.INFO;
		this.typeError = typeError != null ? typeError : TypeError.UNDEF; 
		this.code = code;
		this.emplacement = "";
    }
    
	/** Enregistrement de Log avec une nature, une date, un code, un libelle et un emplacement */
    public LogInfo(Date date, int code, String libelle, LogInfo.Nature nature, TypeError typeError, String emplacement){
    	this.date = date != null ? (Date)date.clone() : TimeManager.getInstance().getCurrentDate();
		this.libelle = libelle; 
		this.nature = nature != null ? nature : Nature.INFO;
		this.typeError = typeError != null ? typeError : TypeError.UNDEF; 
		this.code = code;
		// Unlike the five-argument constructor, the location may be left null here; getEmplacement
		// and both writers handle null.
		this.emplacement = emplacement;
    }

	public ExceptionMelmevan getCause() {
		return cause;
	}

	public void setCause(ExceptionMelmevan cause) {
		this.cause = cause;
	}	
	
	public void setContexte(IContexteLogInfo ctx) {
		this.icontexte = ctx;
	}
	
	public IContexteLogInfo getContexte() {
		return icontexte;
	}
	
	/**
	 * @return : Retourne une copie de la date de l'enregistrement
	 */
	public Date getDate(){
		return (Date)date.clone();
	}

	
	/** Retourne l'écriture de log */
	public String writeMessage() {
        StringBuilder sb = new StringBuilder(100);
        sb.append(TimeManager.FORMAT_DATE_HMS.getTimeStamp(date));
        sb.append("|");
        sb.append(nature != null ? nature.name() : "");
        sb.append("|");
        sb.append(typeError != null ? typeError.toShowString() : "");
        sb.append("|");
        // The code is written in hex only when the nature is not INFO, so code 255 on a WARNING
        // gives "ff"; for INFO the field is empty but its separators stay, keeping six fields per
        // line.
        if (nature != Nature.INFO) 
        	sb.append(Integer.toHexString(code));
        sb.append("|");
        sb.append(libelle != null ? encode(libelle) : "");
        sb.append("|");
        sb.append(emplacement != null ? encode(emplacement) : "");
        return sb.toString();
	}

	/**
	 * Gerer le type de log pour afficher dans le console
	 * @return : Retourne le message à afficher dans le console
	 */
	public String writeDisplayMessage(){
		StringBuilder sb = new StringBuilder(100);
		
		// Remote natures are shown under their local names, so REMOTE_ERROR displays as ERROR.
		if (nature != null) switch(nature) {
		case INFO:
		case WARNING:
		case ERROR:
		case GLOBAL:
		case DUMP:
			sb.append(nature.name());
			break;
		case REMOTE_ERROR:
			sb.append(LogInfo.Nature.ERROR.name());
			break;
		case REMOTE_WARNING:
			sb.append(LogInfo.Nature.WARNING.name());
			break;
		}
		if (nature != Nature.INFO)
			sb.append(" ").append(Integer.toHexString(code));
		// Reverses encode for the label only: "a{}b" displays as "a", a newline, then "b".
		sb.append(libelle != null ? ": " + libelle.replace("{}", "\n") : "");
		sb.append(emplacement != null ? "\nEmplacement: " + encode(emplacement) :"");
		return sb.toString();
	}
	
	


	private String encode(String libelle) {
    	// replaceAll takes a regex, and "\n" as a regex matches a newline, so "a\nb" becomes
    	// "a{}b".
    	return libelle.replaceAll("\n", "{}");
    }

	//Getter de la nature
	public Nature getNature() {
		return nature;
	}

	/** Modification de la nature */
	public void setNature(Nature nature) {
		this.nature = nature;
	}

	@Override
	/**
	 * Gerer l'affichage  
	 */
    public String toString(){
        return "Log " + date + " :\n\t==>" + libelle;
    }
    
	public int getCode() {
		return code;
	}
	
	public int getCodeLow() {
		// Lower 16 bits of the code: 0x00020005 gives 5.
		return code & 0xFFFF;
	}

	public int getCodeHigh() {
		// Upper 16 bits of the code: 0x00020005 gives 2.
		return (code >> 16) & 0xFFFF;
	}

	public String getLibelle() {
		return libelle == null ? "" : libelle;
	}

	public String getEmplacement() {
		return emplacement == null ? "" : emplacement;
	}

	public TypeError getTypeError() {
		return typeError;
	}

	public static boolean isRemoteLog(ByteArray byteArray) {
		if (byteArray.startWith(ByteArray.ERROR))
			return true;
		if (byteArray.startWith(ByteArray.WARNING))
			return true;
		return false;
	}

	public ByteArray writeRemoteLog() {
		ByteArray ba = new ByteArray();
		// Any nature that is not an error, INFO included, is sent with the WARNING marker.
		if (nature.isError())
			ba.append(ByteArray.ERROR);
		else
			ba.append(ByteArray.WARNING);
		// Pipes in the label become "/" so that the receiver's split on '|' keeps the fields in
		// order; the type is sent by name, so UNDEF is written as "UNDEF", which TypeError.valueOf
		// accepts.
		ba.appendSeparator("|", Integer.toHexString(code), StringUtils.notNull(libelle).replaceAll("\\|","/"), typeError.name(), emplacement);
		return ba;
	}

	public static LogInfo remoteLog(ByteArray bytearray) {
		try {
		    Nature nature = Nature.ERROR;
		    int l = 0;
			// l is the marker length to strip before splitting; nature is chosen from the same
			// marker test.
			if (bytearray.startWith(ByteArray.ERROR)) {
			    nature = Nature.REMOTE_ERROR;
			    l = ByteArray.ERROR.length();
			} else if (bytearray.startWith(ByteArray.WARNING)) {
			    nature = Nature.REMOTE_WARNING;
			    l = ByteArray.WARNING.length();
			}
			// Input that starts with neither marker returns null before any parsing.
			if (!isRemoteLog(bytearray))
				return null;
			bytearray = bytearray.getByteArray();
			bytearray.removeFirst(l);
			ByteArray[] tba = bytearray.split((byte)'|');
			String[] tb = new String[tba.length];
			for (int i = 0; i < tba.length; i++)
				tb[i] = tba[i].convertToString().trim();
			Date date = TimeManager.getInstance().getCurrentDate();
			// Parsing as a long accepts codes above Integer.MAX_VALUE: "FFFFFFFF" gives
			// 4294967295, masked and cast to int -1, which writeRemoteLog wrote back as
			// "ffffffff".
			int code = (int)(Long.parseLong(tb[0], 16) & 0xFFFFFFFFL);
			String libelle = StringUtils.get(1, tb);
			String tmp = StringUtils.get(2,tb);
			TypeError typeError = tmp.isEmpty() ? TypeError.UNDEF :  TypeError.valueOf(tmp);
			String emplacement = StringUtils.get(3, tb);
			return new LogInfo(date, code, libelle, nature, typeError, emplacement);
		} catch (Throwable e)  {
		    System.err.println(e);
		    e.printStackTrace();
			return new LogInfo("Remote Error");
		}
	}

}
