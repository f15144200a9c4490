/*
 * Serves one request per connection for the card-reader server. run builds a Protocole over the
 * connection's reader and writer, receives the request segments, logs them and passes them to
 * compute. compute takes the command name that comes before the first '|' of the first segment,
 * creates the matching Compute class from the static command table, and lets it fill the reply
 * list, which run then sends back. Any failure inside a command, and any unknown command, becomes
 * an error segment in the reply rather than an exception. The command classes write to the static
 * logfile directly.
 */
package melmevan.lecteur.serveur.traitement;

import melmevan.communication.ISegmentName;
import melmevan.communication.TrameReader;
import melmevan.communication.TrameWrite;
import melmevan.communication.protocole.CommunCompute;
import melmevan.communication.protocole.Protocole;
import melmevan.core.property.MyProperties;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.OperationNonPermise;
import melmevan.exception.ParameterException;
import melmevan.filemanager.log.IDump;
import melmevan.filemanager.log.ILogID;
import melmevan.filemanager.log.LogFile;
import melmevan.lecteur.serveur.traitement.assertion.ComputeAssertion;
import melmevan.lecteur.serveur.traitement.assertion.ComputeAssertionVitale;
import melmevan.lecteur.serveur.traitement.assertion.ComputeTestCryptoLib;
import melmevan.lecteur.serveur.traitement.sts.ComputeAssistance;
import melmevan.lecteur.serveur.traitement.sts.ComputeLireVersion;
import melmevan.lecteur.serveur.traitement.sts.ComputeTarification;
import melmevan.net.server.AbstractCommunicationCore;
import melmevan.net.server.CommunicationCore;
import melmevan.util.ByteArray;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Gestion des commandes recues par le lecteur.
 * 
 * 
 */
public class ServerCore extends AbstractCommunicationCore implements ISegmentName
{
    /** Fichier de trace des operations sur le serveur lecteur. */
    public static LogFile logfile = createLogFile(ILogID.lecteur);

    /** Fichier de trace des operations sur le serveur lecteur. */
    public static LogFile logfile2 = createLogFile(ILogID.operation);

    /**
     * Only the static initializer writes this table; compute and the request log read it. Each
     * request gets a new instance through newInstance, so no Compute object is shared between
     * requests.
     */
    static HashMap<String, Class<? extends Compute>> map;

    /** Mapping des commandes executées par le lecteur.
     * 
     * La correspondance entre la commande recue et la classe de traitement associee
     * est stockee dans ce {@link HashMap}
     */
    static
    {
        map=new HashMap<String, Class<? extends Compute>> ();
        map.put("QUIT", ComputeQuit.class);
        map.put("RESTART", ComputeRestart.class);
        map.put("LECVITA", ComputeVitale.class);
        map.put("LECPS", ComputePS.class);
        map.put("LECDATE", ComputeLireDate.class);
        map.put("MAJDATE", ComputeEcriteDate.class);
        map.put("LISLEC", ComputeLecteur.class);
        map.put("RECLEC", ComputeConfigLecteur.class);
        map.put("CONFIG", ComputeConfig.class);
        map.put("CHARGERAPPLI", ComputeChargerAppli.class);
        map.put("FSE", ComputeFSE.class);
        map.put("FSESEC", ComputeFSESEC.class);
        map.put("STSASSIST", ComputeAssistance.class);
        map.put("STSTARIF", ComputeTarification.class);
        map.put("STSVER", ComputeLireVersion.class);
        map.put("LOT", ComputeFormaterLots.class);
        map.put("B2", ComputeFichierB2.class);
        map.put("ARL", ComputeTraduireARL.class);
        // When this property is true, the five assertion, version and test commands are not
        // registered, and a request for any of them gets the unknown-command reply from compute.
        if (!MyProperties.getPropertyTestNoAdri())
        {
            map.put("ASSERTIONPS", ComputeAssertion.class);
            map.put("ASSERTIONVITA", ComputeAssertionVitale.class);
            map.put("VERSION", ComputeVersion.class);
            map.put("TESTCRYPTOLIB", ComputeTestCryptoLib.class);
            map.put("SYSPROP", ComputeSysProp.class);
        }
    }

    
    /**
     * Constructeur.
     */
    public ServerCore()
    {
        super(logfile);
    }

    /**
     * Handles one exchange in a fixed order. The Protocole gets its name, log, ack and nack
     * settings before modeReceve, and the reply is built in full before modeSend. The output
     * encoder and the input stream are closed whatever happens. A RuntimeException is printed and
     * an ExceptionMelmevan is reported on standard error, and both are then rethrown to the
     * caller.
     */
    @SuppressWarnings("resource")
    public void run(CommunicationCore.CommunicationFlow communicationFlow2) throws ExceptionMelmevan
    {
        communicationFlow=communicationFlow2;
        
        InputStream input=communicationFlow.getInput();
        OutputStream outputStream=communicationFlow.getOutput();

        TrameReader decode = new TrameReader(input, communicationFlow.getMode());
        decode.setTimeOut(communicationFlow.getTimeOut());

        TrameWrite encode = new TrameWrite(outputStream, communicationFlow.getMode());
        Protocole p=null;

        try
        {
            p=new Protocole(decode, encode);
            p.setName(communicationFlow.getInetAddress().toString());
            p.setLog(communicationFlow.getLog());
            p.setAckControl(communicationFlow.isUseack());
            p.setCountNack(communicationFlow.getMaxnack());

            // reception des ByteArray
            ArrayList<ByteArray> lstreceve=p.modeReceve(false);

            // enregistrement dans le log du segement recu.
            IDump d=communicationFlow.getLog();
            CommunCompute.writeLog(d,map,lstreceve);

            // traitement
            ByteArray inputByteArray = lstreceve.get(0);
            // The first received segment carries the command and its '|'-separated fields. An
            // empty received list makes get(0) throw, and the RuntimeException handler rethrows
            // that. Each error path in compute adds one error segment, so a failed command still
            // sends a reply.
            ArrayList<ByteArray> lstSend=new ArrayList<ByteArray>();
            compute(inputByteArray, lstreceve,lstSend);

            // envoi du Bytarray
            p.modeSend(lstSend, true);

            try {
                // The dump log is closed only after a successful send. If an exception occurs this
                // step is skipped, while the finally block below still closes the streams.
                d.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
            throw e;
        }
        catch (ExceptionMelmevan e)
        {
        	System.err.println("Service :" + e.getClass().getName() + ":" + e.getMessage());
            throw e;
        }
        finally
        {
            try
            {
                // Close failures are swallowed, so they cannot replace an exception that is
                // already propagating from the try block.
                encode.close();
            }
            catch (Exception e)
            {
                // TODO gestion des erreurs ?
            }
            try
            {
                input.close();
            }
            catch (Exception e)
            {
                // TODO gestion des erreurs ?
            }
        }
    }


    /**
     * Dispatches by command name. For example, "LECPS|1|1234" splits into three fields, and bin[0]
     * "LECPS" selects ComputePS. A missing table entry or a failed instantiation leaves c null,
     * which yields a ParameterException reply naming the command. The command receives the whole
     * split array and the received list. An ExceptionMelmevan becomes its remote log segment, and
     * a RuntimeException is first wrapped in OperationNonPermise; in each case one segment is
     * added and 0 is returned.
     */
    private int compute(ByteArray inputByteArray,
            ArrayList<ByteArray> lstReceve,
            ArrayList<ByteArray> lstSend)
    {
        ByteArray[] bin = inputByteArray.split((byte) '|');
        String s = bin[0].convertToString();
        Compute c = null;
        try
        {
            Class<? extends Compute> x = map.get(s);
            if (x != null)
            {
                c = x.newInstance();
            }
        }
        catch (Exception e1)
        {
            ExceptionMelmevan.ignore(e1, "compute.instance");
        }
        if (c != null)
        {
            try
            {
                c.setReceveList(lstReceve);
                if ("LECPS".equals(s))
                {
                    // Only LECPS records the client address, and it does so before the command
                    // runs.
                    updateAddress();
                }
                return c.traitement(bin, lstSend);
            }
            catch (ExceptionMelmevan e)
            {
                lstSend.add(e.createLogInfo().writeRemoteLog());
                return 0;
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
                ExceptionMelmevan be = new OperationNonPermise(e);
                lstSend.add(be.createLogInfo().writeRemoteLog());
                return 0;
            }
        }
        ExceptionMelmevan e = new ParameterException("Commande Inconnue:\"" + s
                + "\"", 1);
        ByteArray ba = e.createLogInfo().writeRemoteLog();
        lstSend.add(ba);
        return 0;
    }

    /**
     * Adresse du client.
     */
    String ipdistant="";

    /**
     * Writes the client's IP address to ipdistant.txt in the working directory, but only when it
     * differs from the last address this instance wrote; that address is then remembered. Any
     * error is printed and ignored, so the command still runs.
     */
    private void updateAddress()
    {
        try
        {
            String adress = communicationFlow.getInetAddress().getHostAddress();
            if (!ipdistant.equals(adress))
            {
                PrintWriter out =new PrintWriter(new BufferedWriter(new FileWriter("ipdistant.txt")));
                out.println(adress);
                out.close();
                ipdistant=adress;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
