/*
 * Writes binary and XML data to dump files of the log service, and XML to plain files. Two log ids
 * name the adr and assertion logs, and getLogTlsi resolves a log file for either one through the
 * ILogManager service. Each dump method either opens a separate "Output" dump (auto) or writes
 * straight into the log file, which must be a LogFile either way. The dump methods print write
 * errors; only writeXML passes them on.
 */
package melmevan.tlsi.log;

import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.FatalException;
import melmevan.exception.WriteException;
import melmevan.filemanager.TypeFile;
import melmevan.filemanager.log.IDump;
import melmevan.filemanager.log.IFolder;
import melmevan.filemanager.log.ILogFile;
import melmevan.filemanager.log.ILogID;
import melmevan.filemanager.log.LogFile;
import melmevan.service.ILogManager;
import melmevan.service.ServiceManager;
import melmevan.tlsi.print.PrintUtil;
import melmevan.util.ByteArray;
import melmevan.util.file.FileTool;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.transform.TransformerFactoryConfigurationError;

import org.w3c.dom.Node;

public class LogTlsi
{
  public static final ILogID.LogID adr = new ILogID.LogID("adr", 20, IFolder.DumpFolder.Operation);
  public static final ILogID.LogID assertion = new ILogID.LogID("assertion",20,IFolder.DumpFolder.Operation);
  
  /**
   * Looked up lazily. It stays null while the service is not registered and is looked up again on
   * the next call.
   */
  private static ILogManager ilogm = null;
  
  public final static ILogFile getLogTlsi(ILogID.LogID logid,Class<?> clazz)
  {
    if (ilogm==null)
      ilogm = ServiceManager.getInstance().get(ILogManager.class);
    if (ilogm!=null)
      return ilogm.getLogFile(logid, clazz);
    // Null when no log manager is available.
    return null;
  }
  
  public static void dump(boolean auto,ILogFile logFile, ByteArray bt,String info)
  {
    IDump dump=null;
    if (auto)
    {
      // Auto mode creates a separate "Output" dump for this call. Otherwise the bytes go into the
      // log file itself.
      dump = ((LogFile)logFile).createLogDump("Output");
      dump.incFolder(null);
    }
    else
      dump=(LogFile)logFile;
    try
    {
      dump.dumpBinary(bt, info);
    }
    catch (WriteException e1)
    {
      e1.printStackTrace();
    }
    catch (FatalException e1)
    {
      e1.printStackTrace();
    }    
  }
  
  public static void dump(boolean auto,ILogFile logFile, ArrayList<ByteArray> lstSend,String info)
  {
    IDump dump=null;
    if (auto)
    {
      dump = ((LogFile)logFile).createLogDump("Output");
      dump.incFolder(null);
      // In auto mode each buffer is written as its own entry in the same dump.
      for (ByteArray bt : lstSend)
        try
        {
          dump.dumpBinary(bt, info);
        }
        catch (WriteException e1)
        {
          e1.printStackTrace();
        }
        catch (FatalException e1)
        {
          e1.printStackTrace();
        }    
    }
    else
    {
      dump=(LogFile)logFile;
      // Otherwise the buffers are joined into one, each followed by a newline, and written once.
      // For example, "a" and "b" give "a\nb\n".
      ByteArray btconcat = new ByteArray();
      for (ByteArray bt : lstSend)
      {
        btconcat.append(bt); 
        btconcat.append("\n");
      }
      try
      {
        dump.dumpBinary(btconcat, info);
      }
      catch (WriteException e1)
      {
        e1.printStackTrace();
      }
      catch (FatalException e1)
      {
        e1.printStackTrace();
      }    
    }  
  }
  
  public static void dumpXML(ILogFile logFile,Node element,String info)
  {
    IDump dump = ((LogFile)logFile).createLogDumpExt(".xml", "Output");
    dump.incFolder(null);
    ByteArray bt=null;
    try
    {
      // Serializes the node with the identity transform before writing it to a ".xml" dump named
      // "Output".
      bt = PrintUtil.transformerIdentite(element);
      dump.dumpBinary(bt, "xml");
    }
    catch (TransformerFactoryConfigurationError e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    catch (WriteException e)
    {
      e.printStackTrace();
    }
    catch (FatalException e)
    {
      e.printStackTrace();
    }    
  }
  public static void dumpXMLExt(ILogFile logFile,Node element,String ext)
  {
    // Same as dumpXML, but with a caller-chosen extension and an empty dump name.
    IDump dump = ((LogFile)logFile).createLogDumpExt(ext, "");
    dump.incFolder(null);
    ByteArray bt=null;
    try
    {
      bt = PrintUtil.transformerIdentite(element);
      dump.dumpBinary(bt, "xml");
    }
    catch (TransformerFactoryConfigurationError e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    catch (WriteException e)
    {
      e.printStackTrace();
    }
    catch (FatalException e)
    {
      e.printStackTrace();
    }    
  }
  
  public static void writeXML(Node element,String filename) throws ExceptionMelmevan
  {
    ByteArray bt=null;
    try
    {
      bt = PrintUtil.transformerIdentite(element);
      // Errors are rethrown so the caller knows when the file could not be written.
      FileTool.write(filename, bt);
    }
    catch (TransformerFactoryConfigurationError e)
    {
      throw e;
    }
    catch (IOException e)
    {
      // An I/O failure becomes a WriteException naming the file with type AUTRE; the other errors
      // pass through unchanged.
      throw new WriteException(filename, e, TypeFile.AUTRE);
    }
    catch (WriteException e)
    {
      throw e;
    }
    catch (FatalException e)
    {
      throw e;
    }    
  }

}
