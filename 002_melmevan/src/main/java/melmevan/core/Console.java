/*
 * Static print helpers write objects to standard output or standard error through many topic-named
 * entry points. Most delegate to __println, which drops values that StringUtils reports as empty.
 * The few that use __print write with no newline and no empty check. Some helpers print only when
 * a debug flag is on. The DEBUG constant is read once when the class loads, while printArchive,
 * printLaunch, printManifest and printMonitor reread their property from MyProperties on each
 * call, so only those follow a change made at runtime.
 */
package melmevan.core;

import melmevan.core.property.MyProperties;
import melmevan.util.StringUtils;

import java.io.PrintStream;

/**
 * Classe qui gere les messages et debug en console
 */
public class Console {
    public static final int LEVEL0 = 0;
    public static final int LEVEL1 = 1;
    public static final String CONSOLE_NAME = "Console.out";
    /**
     * Captured once at class initialisation, so later changes to the property do not reach the
     * methods that test this constant.
     */
    public static final boolean DEBUG = MyProperties.getPropertyDebug();
    /**
     * Parsed from a string property with StringUtils.parseBoolean, unlike DEBUG, which
     * MyProperties already returns as a boolean.
     */
    public static final boolean DEBUG_ALL = StringUtils.parseBoolean(MyProperties.getPropertyDBALL());


    /**
     * Writes with no trailing newline and without the empty-value check of __println, so callers
     * must add their own line breaks.
     */
    protected final static void __print(Object s) {
        System.out.print(s);
    }

    /**
     * @param level 0 : System.out ; 1 : System.err
     */
    protected final static void __printLevel(Object s, int level) {
        // Only LEVEL1 selects System.err; LEVEL0 or any other value, such as 5, goes to
        // System.out. Unlike __println, this prints the value even when it is empty.
        if (level == LEVEL1) {
            System.err.println(s);
        } else {
            System.out.println(s);
        }
    }

    protected final static void __println(Object s) {
        // The object is converted with StringUtils.cast, and the line is skipped when
        // StringUtils.isEmpty reports the result empty, so blank messages produce no empty line.
        if (!StringUtils.isEmpty(StringUtils.cast(s)))
            System.out.println(s);
    }

    /**
     * Returns System.out itself, so anything written through it bypasses every filter in this
     * class.
     */
    public final static PrintStream out() {
        return System.out;
    }

    public final static void printActe(Object s) {
        __println(s);
    }

    public final static void printArchive(Object s, int level) {
        // Reads the debug property on every call rather than using the cached DEBUG constant.
        boolean debug = MyProperties.getPropertyDebug();
        if (debug)
            __printLevel(s, level);
    }

    public final static void printAMC(Object string) {
        __println(string);
    }

    public final static void printAMO(Object string) {
        __println(string);
    }

    public final static void printBENE(Object string) {
        __println(string);
    }

    public final static void printCalcul(Object s) {
        __print(s);
    }

    public final static void printCalculln(Object s) {
        __println(s);
    }

    public final static void printCalculSMG(Object s) {
        // Goes through printCalcul to __print, so no newline is added.
        printCalcul(s);
    }

    public final static void printCalculSMGln(Object s) {
        printCalculln(s);
    }

    /**
     * The int is boxed and passed to __println like any other object.
     */
    public final static void printCommunication(int s) {
        __println(s);
    }

    public final static void printCommunication(Object s) {
        __println(s);
    }

    public final static void printCompletion(Object s) {
        __println(s);
    }

    public final static void printConsoleTool(Object s) {
        __println(s);
    }

    public final static void printCreationActe(Object string) {
        __println(string);
    }

    public final static void printDB(Object s) {
        __println(s);
    }

    public final static void printDocContainer(Object string) {
        __println(string);
    }

    public final static void printException(String e) {
        __println(e);
    }

    public final static void printException(Throwable e) {
        // Prints the throwable's string form after the "Exception:" prefix, not its stack trace.
        __println("Exception:" + e);
    }

    public final static void printFacture(Object s) {
        __print(s);
    }

    public final static void printFactureln(Object s) {
        __println(s);
    }

    public final static void printLot(Object s) {
        __print(s);
    }

    public final static void printLotln(Object s) {
        __println(s);
    }

    public final static void printB2(Object s) {
        __print(s);
    }

    public final static void printB2ln(Object s) {
        __println(s);
    }

    public final static void printFile(Object string) {
        __println(string);
    }

    public final static void printFoncDocument(Object s) {
        // Gated by the DEBUG value captured when the class loaded.
        if (DEBUG)
            __println(s);
    }

    public final static void printFoncDossier(Object s) {
        __println(s);
    }

    public final static void printForcage(Object s) {
        __println(s);
    }

    public final static void printGalss(Object s) {
        __println(s);
    }

    /**
     * The body is empty, so the argument is discarded and nothing is printed.
     */
    public final static void printSession(Object s) {
    }

    public final static void printLabo(Object s) {
        __println(s);
    }


    public final static void printLaunch(Object s) {
        // Gated by a launch-specific debug property, reread on every call.
        boolean debug = MyProperties.getPropertyDebugLaunch();
        if (debug) {
            __println(s);
        }
    }

    public final static void printLaunch(Object s, int level) {
        boolean debug = MyProperties.getPropertyDebugLaunch();
        if (debug) {
            __printLevel(s, level);
        }
    }

    /**
     * Unlike the two printLaunch overloads, this one prints without checking any debug property.
     */
    public final static void printLaunch_(Object string) {
        __println(string);
    }

    public final static void printList(Object s) {
        __println(s);
    }

    public final static void printMessage(Object s) {
        __println(s);
    }

    public final static void printManifest(Object s) {
        boolean debug = MyProperties.getPropertyDebugManifest();
        if (debug) {
            __println(s);
        }
    }

    public final static void printMonitor(Object s, int level) {
        // Gated by its own monitor property, reread on each call; the level picks the stream as in
        // __printLevel.
        boolean debug = MyProperties.getPropertyDbgMonitor();
        if (debug) {
            __printLevel(s, level);
        }
    }

    public final static void printNABM(Object s) {
        __print(s);
    }

    public final static void printNABMln(Object s) {
        __println(s);
    }

    public final static void printNGAP(Object s) {
        __println(s);
    }

    public final static void printNorme(Object s) {
        __println(s);
    }

    public final static void printOption(Object s) {
        __println(s);
    }

    public final static void printSSV(int s) {
        __println(s);
    }

    public final static void printSSV(Object s) {
        __println(s);
    }

    public final static void printStart(Object string) {
        __println(string);
    }

    public final static void printSTS(Object s) {
        __println(s);
    }

    public final static void printTache(Object string) {
        __println(string);
    }

    public final static void printTaux(Object s) {
        __print(s);
    }

    public final static void printTauxln(Object s) {
        __println(s);
    }

    public final static void printTest(int s) {
        __println(s);
    }

    public final static void printTest(Object s) {
        __println(s);
    }

    public final static void printUI(int s) {
        __println(s);
    }

    public final static void printUI(Object s) {
        __println(s);
    }

    public final static void printValid(Object s) {
        // printValid and printValue use the same class-load DEBUG gate as printFoncDocument.
        if (DEBUG)
            __println(s);
    }

    public final static void printValue(Object s) {
        if (DEBUG)
            __println(s);
    }

    public final static void printVitale(Object string) {
        __println(string);
    }

    public final static void printTlsi(Object string) {
        __println(string);
    }

    public final static void printAssertion(Object string) {
        __println(string);
    }

    public final static void printXML(Object string) {
        __println(string);
    }

    public static final void printScor(Object string) {
        __println(string);
    }

    public static final void printSuivi(Object string) {
        __println(string);
    }

    public static final void printPrint(Object string) {
        __println(string);
    }
}
