/*
 * Writes the data captured for one function call to a dump log as binary entries, one per buffer.
 * Each entry is named from the function name, its parameters and the kind of data. The
 * IDumpableFnc supplying the buffers and parameters must be set, by constructor or setDumpFnc,
 * before any writeLog* call. The IDump receives the entries and is closed through close(). The
 * four public write methods differ only in the DumpOp they pass to writeLog.
 */
package melmevan.util;

import melmevan.core.Console;
import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.log.IDump;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DumpFncWriter {

    private IDumpableFnc dumpFnc;
    protected IDump logFile;

    /**
     * Calls incFolder(null) on the log when one is given; a null log is accepted here and checked
     * again in close().
     */
    public DumpFncWriter(IDump logf) {
        dumpFnc = null;
        logFile = logf;
        if (logFile != null)
            logFile.incFolder(null);
    }

    public DumpFncWriter(IDumpableFnc dumpf, IDump logf) {
        dumpFnc = dumpf;
        logFile = logf;
        if (logFile != null)
            logFile.incFolder(null);
    }

    public void setDumpFnc(IDumpableFnc fnc) {
        dumpFnc = fnc;
    }

    /**
     * Ecriture du dump en Input.
     * 
     * @return le nombre de fichier écrit.
     */
    public int writeLogInput() throws ExceptionMelmevan {
        return writeLog(DumpOp.DATA_IN);
    }

    /**
     * Ecriture du dump en Output.
     * 
     * @return le nombre de fichier écrit.
     */
    public int writeLogOutput() throws ExceptionMelmevan {
        return writeLog(DumpOp.DATA_OUT);
    }

    /**
     * Ecriture du dump en Memory.
     * 
     * @return le nombre de fichier écrit.
     */
    public int writeLogMemory() throws ExceptionMelmevan {
        return writeLog(DumpOp.DATA_MEM);
    }

    /**
     * Ecriture du dump en Param avec la liste des paramètres.
     * 
     * @return le nombre de fichier écrit (0 si aucun paramètre, sinon 1)
     */
    public int writeLogParam() throws ExceptionMelmevan {
        return writeLog(DumpOp.DATA_PARAM);
    }

    /**
     * @return le nombre de fichier écrit
     */
    private int writeLog(DumpOp op) throws ExceptionMelmevan {
        List<ByteArray> dataL;
        // Each op selects its buffer list. For DATA_PARAM the parameters are joined one per line
        // into a single buffer, and an empty parameter list returns 0 without writing anything.
        switch (op) {
        case DATA_IN:
            dataL = dumpFnc.getInputL();
            break;
        case DATA_OUT:
            dataL = dumpFnc.getOutputL();
            break;
        case DATA_MEM:
            dataL = dumpFnc.getMemoryL();
            break;
        case DATA_PARAM:
            CharSequence s = argument(dumpFnc.getFncParams(), "\n");
            if (s.length() == 0)
                return 0;
            dataL = new ArrayList<ByteArray>();
            dataL.add(new ByteArray(s.toString()));
            break;
        default:
            dataL = new ArrayList<ByteArray>(0);
            break;
        }
        int nblog = dataL.size();
        // The entry name is name(params) plus a suffix: function f with params a=1 and b=2 dumped
        // as output gives 'f(a=1,b=2)_OUT'.
        String fncInfo = formatLogInfo(dumpFnc.getFncName(), op, dumpFnc.getFncParams());
        if (Console.DEBUG)
            Console.printSSV("Fichier inscrit " + nblog);
        // A single buffer is written under the plain name. Several buffers get an index suffix, so
        // two give '..._p0' and '..._p1'. An empty list writes nothing and returns 0.
        if (nblog == 1)
            logFile.dumpBinary(dataL.get(0).getByteArray(), fncInfo);
        else
            for (int log = 0; log < nblog; log++)
                logFile.dumpBinary(dataL.get(log).getByteArray(), fncInfo + "_p" + log);
        return nblog;
    }

    // ------------------------------- util -------------------------------------//

    private String formatLogInfo(String nomFnc, DumpOp dumpOp, List<DumpFncParam> dumpParams) {
        StringBuilder s = new StringBuilder(nomFnc);
        s.append("(");
        s.append(argument(dumpParams, ","));
        s.append(")").append(dumpOp.getOpName());
        return s.toString();
    }

    /**
     * Joins parameters as abbr=value with sep between them and none after the last. A sep that
     * StringUtils.isEmpty accepts falls back to a comma, and an empty list yields an empty
     * builder.
     */
    public CharSequence argument(List<DumpFncParam> dumpParams, String sep) {
        if (StringUtils.isEmpty(sep))
            sep = ",";
        StringBuilder s = new StringBuilder();
        if (!dumpParams.isEmpty()) {
            for (Iterator<DumpFncParam> i = dumpParams.iterator();;) {
                DumpFncParam param = i.next();
                s.append(param.getAbbr()).append("=").append(param.getArgValue());
                if (i.hasNext())
                    s.append(sep);
                else
                    break;
            }
        }
        return s;
    }

    /**
     * An IOException on close is printed and not rethrown, so callers cannot tell that closing
     * failed.
     */
    public void close() {
        try {
            if (logFile != null)
                logFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Kinds of dumped data, each carrying the suffix appended to the entry name.
     */
    private enum DumpOp {
        DATA_IN("_IN"),
        DATA_OUT("_OUT"),
        DATA_MEM("_MEM"),
        DATA_PARAM("_PARAM");

        private String op;

        DumpOp(String opName) {
            op = opName;
        }

        public String getOpName() {
            return op;
        }

    }
}
