package melmevan.tlsi.constante;

/**
 * The Interface ITlsiConstante.
 */
public interface ITlsiConstante {

	/** The root path. */
	public static String rootPath = "//";

	/** The cryptocps. */
	public static String CRYPTOCPS = "cryptocps";

	/** The nom editeur. */
	public static String NOM_EDITEUR = "Editeur Exemple";

	/** The export. */
	public static String EXPORT = "export";

	/**
	 * The Enum PROTOCOLE_TYPE.
	 */
	public enum PROTOCOLE_TYPE {

		/** The tls. */
		TLS,

		/** The ssl. */
		SSL;

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Enum#toString()
		 */
		@Override
		public String toString() {
			// Same text as name(), e.g. "TLS".
			return name();
		}

	};

	/**
	 * The Enum TLSI_SERVICE.
	 */
	public enum TLSI_SERVICE {

		/** The adr. */
		ADR("ADR"),

		/** The ins. */
		INS("INS"),

		/** The selamc. */
		SELAMC("SELAMC");

		/** The service type. */
		String serviceType;

		/**
		 * Instantiates a new tlsi service.
		 * 
		 * @param adr the adr
		 */
		TLSI_SERVICE(String adr) {
			// Each code equals the constant name, so toString and name() agree; they diverge only
			// if a code is changed.
			serviceType = adr;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Enum#toString()
		 */
		@Override
		public String toString() {
			return serviceType;
		}
	}

	/**
	 * The Enum ASSERTION_TYPE.
	 */
	public enum ASSERTION_TYPE {

		/** The certificat. */
		CERTIFICAT("0"),

		/** The cps. */
		CPS("1"),

		/** The vitale. */
		VITALE("2");

		String modeAssert;

		ASSERTION_TYPE(String modeAssert) {
			this.modeAssert = modeAssert;
		}

		@Override
		public String toString() {
			// Prints the mode code, not the name: VITALE becomes "2".
			return modeAssert;
		}
	}

	/**
	 * The Enum PACKAGE_COMPAT_ADR.
	 */
	public enum PACKAGE_COMPAT_ADR {

		/** The adr def. */
		ADR_DEF(""),

		/** The adr v 0103. */
		ADR_01_03("01.03"),

		/** The adr v 0110. */
		ADR_01_10("01.10"),

		/** The adr v 0111. */
		ADR_01_11("01.11"),

		/** The adr v 0114. */
		ADR_01_14("01.14");

		String version;

		PACKAGE_COMPAT_ADR(String version) {
			this.version = version;
		}

		@Override
		public String toString() {
			// Prints the version, e.g. ADR_01_10 becomes "01.10"; ADR_DEF prints an empty string.
			return version;
		}
	}

	/**
	 * The Enum PACKAGE_COMPAT_INS.
	 */
	public enum PACKAGE_COMPAT_INS {

		/** The ins def. */
		INS_DEF(""),

		/** The ins v 0200. */
		INS_02_00("02.00"),
		/** The ins v 0400. */
		INS_04_00("04.00");

		/** The version. */
		String version;

		/**
		 * Instantiates a new package compat ins.
		 * 
		 * @param def the def
		 */
		PACKAGE_COMPAT_INS(String def) {
			this.version = def;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Enum#toString()
		 */
		@Override
		public String toString() {
			// INS_DEF prints an empty string; the others print "02.00" or "04.00".
			return version;
		}
	}

	/**
	 * The Enum PACKAGE_COMPAT_SELAMC.
	 */
	public enum PACKAGE_COMPAT_SELAMC {

		/** The selamc def. */
		SELAMC_DEF(""),

		/** The selamc v R01. */
		SELAMC_R01("R01");

		/** The version. */
		String version;

		/**
		 * Instantiates a new package compat selamc.
		 * 
		 * @param def the def
		 */
		PACKAGE_COMPAT_SELAMC(String def) {
			this.version = def;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Enum#toString()
		 */
		@Override
		public String toString() {
			// SELAMC_DEF prints an empty string; SELAMC_R01 prints "R01".
			return version;
		}
	}

}
