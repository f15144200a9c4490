/*
 * Packs version, module list, general information, Java properties, environment and configuration
 * text into records to send, and reads one record back by name. Each record that send builds joins
 * a section name and the Base64 form of its text with '|'. extractItem splits a received record on
 * that byte and decodes the part after it. The section texts come from ManifestUpdate,
 * ManifestData and ExportProperties.
 */
package melmevan.core;

import melmevan.core.property.ExportProperties;
import melmevan.util.ByteArray;

import java.util.Collections;
import java.util.List;

public class ManifestExport {

    public static final String MODULES = "MODULES";
    public static final String VERSION = "VERSION";
    public static final String JRE_INSTALL = "JRE_INSTALL";

    public static final String GENERAL = "GEN";
    public static final String JAVAPROP = "JAVAPROP";
    public static final String JAVAENV = "JAVAENV";
    public static final String CONF = "CONF";


    /**
     * Base64 output never contains '|', so the separator cannot appear inside an encoded payload.
     * The six records are appended to the caller's list in this order.
     */
    public static void send(List<ByteArray> lstSend) {
        ByteArray version = new ByteArray();
        version.appendSeparator("|", VERSION, new ByteArray(extractVersion()).encodeBase64().convertToString());
        ByteArray modules = new ByteArray();
        modules.appendSeparator("|", MODULES, new ByteArray(extractVersionModules()).encodeBase64().convertToString());
        ByteArray general = new ByteArray();
        general.appendSeparator("|", GENERAL, new ByteArray(extractGeneral()).encodeBase64().convertToString());
        ByteArray javaProps = new ByteArray();
        javaProps.appendSeparator("|", JAVAPROP, new ByteArray(extractJava()).encodeBase64().convertToString());
        ByteArray env = new ByteArray();
        env.appendSeparator("|", JAVAENV, new ByteArray(extractEnv()).encodeBase64().convertToString());
        ByteArray tableconf = new ByteArray();
        tableconf.appendSeparator("|", CONF, new ByteArray(extractConfig()).encodeBase64().convertToString());


        lstSend.add(version);
        lstSend.add(modules);
        lstSend.add(general);
        lstSend.add(javaProps);
        lstSend.add(env);
        lstSend.add(tableconf);
    }

    public static String extractItem(List<ByteArray> lstrecv, String item) {
        // Scans records in list order and returns the decoded text of the first one whose name
        // matches exactly; an empty string means no record matched.
        for (ByteArray bt : lstrecv) {
            ByteArray[] vector = bt.split((byte) '|');
            String nomseg = vector[0].convertToString();
            if (nomseg.equals(item)) {
                ByteArray bt2 = new ByteArray();
                bt2.append(vector[1]);
                return bt2.decodeBase64().convertToString();
            }
        }
        return "";
    }

    public static String extractVersion() {
        // An empty directory argument makes ManifestUpdate fall back to its default path.
        ManifestUpdate.VersionAttr version = ManifestUpdate.getImplementationVersion("");
        StringBuffer sb = new StringBuffer();
        sb.append("Version: ").append(version.toString()).append("\n");
        String date = version.getDate();
        sb.append("Date: ").append(date).append("\n");
        sb.append("Copyright ").append('©').append(" H.D.A.C. ");
        // The first four characters are the year when the date follows the yyyy-MM-dd HH:mm:ss
        // pattern that ManifestUpdate writes. With no date, the year range is left out.
        if (!date.isEmpty())
            sb.append("2014-").append(date.substring(0, 4));
        sb.append("\n");
        return sb.toString();
    }

    public static String extractVersionModules() {
        List<String> l = ManifestData.versionModules();
        // Sorting in place puts equal entries next to each other, so comparing each entry with the
        // previous one drops duplicates: b, a, b becomes a and b. Because old starts as an empty
        // string, empty entries are also skipped.
        Collections.sort(l);
        StringBuffer sb = new StringBuffer();
        String old = "";
        for (String s : l) {
            if (!s.equals(old)) {
                sb.append(s).append("\n");
                old = s;
            }
        }
        return sb.toString();
    }


    public static String extractJava() {
        return new ExportProperties(ExportProperties.SYS_PROP_GROUP.java).exportPropString();
    }

    public static String extractEnv() {
        return new ExportProperties(ExportProperties.SYS_PROP_GROUP.env).exportEnvString();
    }

    public static String extractGeneral() {
        return new ExportProperties(ExportProperties.SYS_PROP_GROUP.general).exportGeneralString();
    }

    /**
     * Gives the Java home followed by the Java version in square brackets.
     */
    public static String extractInstallationJRE() {
        StringBuffer sb = new StringBuffer();
        sb.append("Installation JRE: ").append(ExportProperties.getPropertyJavaHome());
        sb.append(" [").append(ExportProperties.getPropertyJavaVersion()).append("]");

        return sb.toString();
    }

    public static String extractConfig() {
        return new ExportProperties(ExportProperties.SYS_PROP_GROUP.config).exportConfigString();
    }

}
