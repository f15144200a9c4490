/*
 * Wraps a log4j 1.x logger behind Log4jFactory.ILogger, forwarding trace and error calls only when
 * the wrapped logger is non-null. Static helpers configure log4j from an XML file and push out
 * buffered file appender output. getLogFiles collects the root logger's file paths. flush asks
 * each FDSyncRollingFileAppender on the parent logger to sync to disk, which works because that
 * nested appender keeps the FileOutputStream passed to createWriter.
 */
package melmevan.log4j.adapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * A simplified layer for log4j usage.
 */
public class Log4j1 implements Log4jFactory.ILogger {
	Logger logger;
	public static org.apache.logging.log4j.Logger log2;
	OutputStreamWriter currentWriter;
	
	public Log4j1(String name) {
		logger = LogManager.getLogger(name);
	}

	/**
	 * The no-argument log4j 2 LogManager.getLogger() names the logger after the calling class.
	 */
	public org.apache.logging.log4j.Logger getL() {
		return org.apache.logging.log4j.LogManager.getLogger();
	}
	
	public static Log4jFactory.ILogger getLogger(String name) {
		return new Log4j1(name);
	}
	@Override
	public void trace(String s) {
		if (logger != null) {
			logger.trace(s);
		}
	}
	@Override
	public void error(String s) {
		if (logger != null) {
			logger.error(s);
		}
	}	
	public static void configure(String xmlFile) {
		DOMConfigurator.configure(xmlFile);
	}

	@Override
	public void trace(String s, Throwable t) {
		if (logger != null) {
			logger.trace(s, t);
		}
	}
	
	@Override
	public void error(String s, Throwable t) {
		if (logger != null) {
			logger.error(s, t);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void getLogFiles(String name, List<File> lst) {
		Enumeration<Appender> e = Logger.getRootLogger().getAllAppenders();
		while (e.hasMoreElements()) {
		    Appender app = e.nextElement();
		    String filename = "";
		    if (app instanceof RollingFileAppender) {
		        filename = ((RollingFileAppender) app).getFile();
		    } else if (app instanceof FileAppender){
		    	filename = ((FileAppender)app).getFile();
		    }
		    if (!filename.isEmpty()) {
		    	lst.add(new File(filename));
		    }
		    
		    System.out.println("Logging to: " + (app == null ? "" : app.getName()));
		}
	}
	
	/**
	 * Each distinct FileAppender without immediate flush is handled once. Immediate flush is
	 * switched on, an INFO "FLUSH" line is logged so the buffer is written, and then the setting
	 * is switched back. The set keeps an appender shared by several loggers from being handled
	 * twice. A RuntimeException is printed, not thrown.
	 */
	static public void flushAllLogs()
	{
	  try {
	    Set<FileAppender> flushedFileAppenders = new HashSet<FileAppender>();
	 
	    List<Object> loggers = Collections.list(LogManager.getLoggerRepository().getCurrentLoggers());
	    // getCurrentLoggers leaves out the root logger, so it is added by hand.
	    loggers.add(LogManager.getRootLogger());
	    Enumeration currentLoggers = Collections.enumeration(loggers);
	    while(currentLoggers.hasMoreElements())
	    {
	      Object nextLogger = currentLoggers.nextElement();
	      if (nextLogger instanceof Logger)
	      {
	        Logger currentLogger = (Logger) nextLogger;
	        Enumeration allAppenders = currentLogger.getAllAppenders();
	        while(allAppenders.hasMoreElements())
	        {
	          Object nextElement = allAppenders.nextElement();
	          if (nextElement instanceof FileAppender)
	          {
	            FileAppender fileAppender = (FileAppender) nextElement;
	            if (!flushedFileAppenders.contains(fileAppender) && !fileAppender.getImmediateFlush())
	            {
	              flushedFileAppenders.add(fileAppender);
	              fileAppender.setImmediateFlush(true);
	              currentLogger.info("FLUSH");
	              fileAppender.setImmediateFlush(false);
	            }
	          }
	        }
	      }
	    }
	  } catch(RuntimeException e) {
	    e.printStackTrace();
	  }
	}
	
	/**
	 * sync
	 */ 
	@Override
	public void flush() {
		if (logger != null) {
			Enumeration allAppenders = logger.getParent().getAllAppenders();
	        while(allAppenders.hasMoreElements())
	        {
	          Object nextElement = allAppenders.nextElement();
	          if (nextElement instanceof FDSyncRollingFileAppender) {
	            FDSyncRollingFileAppender fileAppender = (FDSyncRollingFileAppender) nextElement;
	            if (fileAppender.getImmediateFlush() && !fileAppender.getBufferedIO()) {
	              trace("flush");
	              fileAppender.syncFD();
	              trace("sync");
	            }
	          }
	        }
		}
	}
	
	public static class FDSyncRollingFileAppender extends RollingFileAppender {
	    FileOutputStream fileOS;
	 
	    @Override
	    public OutputStreamWriter createWriter(OutputStream os) {
	      if (os instanceof FileOutputStream) { 
	        fileOS = (FileOutputStream) os;
	      }
	      return super.createWriter(os);
	    }
	 
	    /**
	     * Forces written bytes to the device. It does nothing until a file stream was captured and
	     * prints any failure instead of throwing.
	     */
	    public void syncFD() {
	      if (fileOS != null) { 
	        try {
	          fileOS.getFD().sync();
	        }
	        catch (Exception e) {
	        	e.printStackTrace();
	        }
	      }
	    }
	 
	  }

}
