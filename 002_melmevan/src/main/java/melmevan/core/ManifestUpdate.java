/*
 * Finds the application's version from two sources and records new build numbers in a manifest.
 * getImplementationVersion compares the version reported by ManifestData with the one stored in
 * build.jar under a directory and returns the newer. updateImplementationVersion derives a new
 * version by replacing only the build number and writes it to build.jar only when it is newer.
 * Later reads then pick it up through the same comparison.
 */
package melmevan.core;

import melmevan.exception.WriteException;
import melmevan.filemanager.TypeFile;
import melmevan.filemanager.jar.JarTool;
import melmevan.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * Classe de gestion de la version d'une application
 */

public class ManifestUpdate {

    private static final String BUILD_JAR = "build.jar";
    private static final String patternDate = "yyyy-MM-dd HH:mm:ss";
    /**
     * Used whenever a caller passes an empty directory, both when reading build.jar and when
     * writing it.
     */
    private static final String defaultPath = "../common";

    /**
     * Holds the raw version string and date, plus the parts that parseVersion extracts; any
     * missing part keeps its default of an empty string or build 0.
     */
    public static class VersionAttr {
        int build = 0;
        String versionnum = "";
        String suffix = "";
        String versionStr;
        String builtDate;

        public VersionAttr(String versionStr, String date) {
            this.versionStr = versionStr;
            parseVersion(versionStr);
            this.builtDate = date;
        }

        /**
         * Version : base.sousversion.build[.suffix]
         */
        private void parseVersion(String versionMain) {
            if (versionMain.isEmpty())
                return;
            // Splits on '.' or '-' into at most four parts, so the fourth part keeps any further
            // separators. For example, 01.02.37-beta gives versionnum 01.02, build 37 and suffix
            // beta, and 1.2.3.a.b gives suffix a.b. A one-part string sets nothing.
            String[] buildStr = versionMain.split("[.\\-]", 4);

            if (buildStr.length >= 2) {
                versionnum = buildStr[0] + "." + buildStr[1];
            }
            if (buildStr.length >= 3) {
                build = StringUtils.parseInteger(buildStr[2]);
            }

            if (buildStr.length >= 4) {
                suffix = buildStr[3];
            }
        }

        public int compareTo(VersionAttr vers2) {
            // versionnum is compared as text; the build difference decides only when those texts
            // are equal, and the suffix is ignored.
            int cmpnum = versionnum.compareTo(vers2.versionnum);
            int cmpbuild = build - vers2.build;
            return cmpnum == 0 ? cmpbuild : cmpnum;
        }


        public int getBuild() {
            return build;
        }

        public String getVersionNum() {
            return versionnum;
        }

        public VersionAttr createBuild(String buildNumber, Date date) {
            // A null date gives an empty date string instead of a formatted one.
            String dateStr = (date == null) ? "" : new SimpleDateFormat(patternDate).format(date);
            return createBuild(buildNumber, dateStr);
        }

        public VersionAttr createBuild(String buildNumber, String date) {
            StringBuilder sb = new StringBuilder();
            // Keeps the major.minor part and the suffix and replaces only the build. For example,
            // versionnum 01.02 with build number 40 gives 01.02.40, and an empty versionnum falls
            // back to 01.00.
            sb.append(StringUtils.isEmpty(versionnum) ? "01.00" : versionnum);
            sb.append(".");
            sb.append(buildNumber);
            if (!StringUtils.isEmpty(suffix)) {
                sb.append(".");
                sb.append(suffix);
            }
            return new VersionAttr(sb.toString(), date);
        }

        @Override
        public String toString() {
            return versionStr;
        }

        public String getDate() {
            return builtDate;
        }
    }

    public static String getImplementationVersionString(String dir) {
        return getImplementationVersion(dir).toString();
    }

    public static String builtDate(String dir) {
        return getImplementationVersion(dir).getDate();
    }

    public static VersionAttr getImplementationVersion(String dir) {
        if (StringUtils.isEmpty(dir)) {
            dir = defaultPath;
        }
        // The ManifestData version is the result returned when build.jar is absent, unreadable, or
        // has no Implementation-Version.
        VersionAttr versionMain = new VersionAttr(ManifestData.getImplementationVersion(), ManifestData.buildDate());
        VersionAttr versionBuild = null;

        try {
            Manifest mf = JarTool.readJarManifest(dir, BUILD_JAR);
            if (mf != null) {
                Attributes mainAttribs = mf.getMainAttributes();
                String vers = mainAttribs.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
                String date = StringUtils.notNull(mainAttribs.getValue("Built-Date"));
                if (vers != null) {
                    versionBuild = new VersionAttr(vers, date);
                }
            }
        } catch (Exception e) {
            // A read failure is only printed, so the method still returns the ManifestData
            // version.
            e.printStackTrace();
        }

        // The build.jar version wins when it is newer and also on a tie: 01.02.37 against 01.02.40
        // returns 01.02.40.
        if (versionBuild == null || versionMain.compareTo(versionBuild) > 0)
            return versionMain;
        else
            return versionBuild;
    }

    public static void updateImplementationVersion(String dir, String build, Date date) throws WriteException {
        if (StringUtils.isEmpty(build))
            return;
        VersionAttr versAttr = getImplementationVersion(dir);
        if (versAttr == null)
            return;
        VersionAttr versionNew = versAttr.createBuild(build, date);
        // Writes only for a strictly higher build; with 01.02.40 current, a build of 40 also
        // leaves build.jar unchanged.
        if (versAttr.compareTo(versionNew) >= 0) // si moins bon build => pas de maj
            return;

        updateImplementationVersion(dir, versionNew);
    }

    public static void updateImplementationVersion(String dir, VersionAttr versionNew) throws WriteException {
        if (StringUtils.isEmpty(dir)) {
            dir = defaultPath;
        }

        // The manifest is built from scratch, so it holds only these three main attributes.
        // Built-Date must match the attribute name that getImplementationVersion reads.
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().
                put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().
                put(Attributes.Name.IMPLEMENTATION_VERSION, versionNew.toString());
        manifest.getMainAttributes().
                put(new Attributes.Name("Built-Date"), versionNew.getDate());

        try {
            JarTool.writeJarManifest(dir, BUILD_JAR, manifest);
        } catch (Exception e) {
            // The trace is printed, then the failure is rethrown as a WriteException naming the
            // file and the directory.
            e.printStackTrace();
            throw new WriteException("Ecriture de " + BUILD_JAR + " dans " + dir, e, TypeFile.AUTRE);
        }

    }


}
