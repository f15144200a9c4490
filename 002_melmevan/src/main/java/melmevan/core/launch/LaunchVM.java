/*
 * Launches a module in a child Java process and relays its output. startJVM builds the command
 * line in a fixed order: the java executable, VM options from the module and the common module,
 * then the class path, then -jar or a main class, then the arguments. runProcess then extends
 * PATH, sets the working directory, merges stderr into stdout and starts the child. A reader
 * thread copies the child's output to fout until the child closes it. The output stream can be set
 * by a setter, by a -DOutputStream= option seen in addOptionVM, or lazily from a property; it is
 * closed after the run unless it is the console.
 */
package melmevan.core.launch;

import melmevan.core.Console;
import melmevan.core.property.MyProperties;
import melmevan.time.TimeManager;
import melmevan.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class LaunchVM {
    public final static String JAVA_CLASS_PATH = "java.class.path";
    public final static String PATH_SEPARATOR = "path.separator";
    public final static String FILE_SEPARATOR = "file.separator";


    /**
     * separator is the file separator used to build the java executable path; lseparator is the
     * platform path-list separator (':' or ';') used to join class path and PATH entries.
     */
    final String separator = System.getProperty(FILE_SEPARATOR);
    final String lseparator = System.getProperty(PATH_SEPARATOR);
    final String callclassPath = System.getProperty(JAVA_CLASS_PATH);
    /** Name of the program search path variable: "Path" on Windows, "PATH" elsewhere. */
    static final String PATH_ENV = File.separatorChar == '\\' ? "Path" : "PATH";

    private String[] args;

    /**
     * Receives a second copy of the child's output, but only when fout is also set.
     */
    private PrintStream errStream;
    public void setErrStream(PrintStream errStream) {
    	this.errStream =errStream;
    }
    /**
     * Destination of the child's output. When it is already set, createOutputStream leaves it as
     * it is.
     */
    private PrintStream fout;

    public static void startJVM(CallModule cm) throws IOException,InterruptedException {
    	// Runs with no module folder, no common module, no arguments and a fresh ContextModule.
    	new LaunchVM(cm,null,null, null,null).startJVM();
    }

    public void setOutStream(PrintStream fout) {
    	this.fout =fout;
	}
	ContextModule contextModule = null;
    public LaunchVM(CallModule cm, String modulefolder,CommonModule common,
    		        String args[],ContextModule contextModule) {
        this.cm = cm;
        this.modulefolder = modulefolder;
        this.common = common;
        // Null arguments become an empty array, so the argument loop in startJVM never needs a
        // null check.
        this.args = args!=null?args:new String[0];
        this.contextModule = contextModule!=null?contextModule:new ContextModule();
    }
    CallModule cm;
    CommonModule common = null;
    String modulefolder = null;

    /**
     * Returns the child's exit code, unless runProcess ends the whole JVM first.
     */
    public int startJVM() throws IOException, InterruptedException {
        String jar = cm.getJar();
        ArrayList<String> lst = new ArrayList<String>();
        lst.add(javaPath());
        addOptionVM(lst);

        boolean havejar = !StringUtils.isEmpty(jar);
        boolean haveClazz = !StringUtils.isEmpty(cm.getClazz());
        String classpath = classPath();
        Console.printLaunch("haveJar :"+havejar+ " haveClazz :"+haveClazz + " classpath :"+classpath);

        // A jar that comes with a main class is appended to the class path, because java ignores
        // -cp when -jar is used.
        String classPath = update(classpath, jar, havejar, haveClazz);
        if (!StringUtils.isEmpty(classPath)) {
            lst.add("-cp");
            lst.add(classPath);
        }
        // With a jar and no class, the jar is run through its manifest. With both, only the class
        // is named.
        if (havejar && !haveClazz) {
            lst.add("-jar");
            lst.add(jar);
        }
        if (!StringUtils.isEmpty(cm.getClazz())) lst.add(cm.getClazz());
        for (String arg : args) lst.add(arg);
        String[] strings = lst.toArray(new String[lst.size()]);
        Console.printLaunch(Arrays.toString(strings));
        return runProcess(cm.getDir(),strings);
    }

    /**
     * Example on Unix: module entries {"a,b", ""} give ":a:b". The empty entry is skipped, and the
     * result starts with a separator.
     */
    public String classPath() {
        String classpath = "";

        for (String s : cm.getCps()) {
        	s = StringUtils.notNull(s);
        	s=s.replaceAll(",",lseparator);
            if (!StringUtils.isEmpty(s)) {
                classpath += lseparator + s;
            }
        }
        String commoncp = cm.getCommoncp();
        // A commoncp of "0" turns off the common module's class path entries for this module.
        if (common != null && !"0".equals(commoncp)) {
            for (String s : common.getCps()) {
            	s = StringUtils.notNull(s);
            	s=s.replaceAll(",",lseparator);
                if (!StringUtils.isEmpty(s)) {
                    classpath += lseparator + s;
                }
            }
        }

        return quote(classpath);
    }

    public String javaPath() {
        // Builds <java.home>/bin/java, so the child runs on the same Java installation as this
        // process.
        String path = System.getProperty("java.home") + separator + "bin" + separator + "java";
        return quote(path);
    }

    private boolean managed;

    public LaunchVM setManagedList(boolean b) {
        this.managed = b;
        return this;
    }

    /**
     * Tells subclasses whether the child is registered with the managed launcher while it runs.
     */
    protected boolean isManaged() {
        return managed;
    }

    protected CallModule getCm() {
        return cm;
    }

    /**
     * Returns "" when the module has no path entries.
     */
    protected String updatePath(ProcessBuilder processBuilder) {
        Map<String, String> env = processBuilder.environment();
        // Each non-empty entry is appended to the inherited program search path, with commas
        // turned into path separators. The new value is also written back into the builder's
        // environment.
        if (cm.getPath().length!=0) {
        	String path = env.get(PATH_ENV);
	        for(String s:cm.getPath()){
	            if(!StringUtils.isEmpty(s)){
	                s=s.replace(",", lseparator);
	                path += lseparator+s;
	            }
	        }
	        env.put(PATH_ENV, path);
	        return path;
        }
        return "";
    }
    public int runProcess(String dir,String [] strings)	throws IOException, InterruptedException{
        ProcessBuilder processBuilder = new ProcessBuilder(strings);

        Map<String, String> env = processBuilder.environment();
        // Repeats the PATH extension of updatePath on this builder's environment.
        if (cm.getPath().length!=0) {
        	String path = env.get(PATH_ENV);
	        for(String s:cm.getPath()){
	            if(!StringUtils.isEmpty(s)){
	                s=s.replace(",", lseparator);
	                path += lseparator+s;
	            }
	        }
	        env.put(PATH_ENV, path);
        }
        if (!StringUtils.isEmpty(dir)) processBuilder.directory(new File(dir));
        // stderr is merged into stdout, so the reader thread gets all of the output from one
        // stream.
        processBuilder.redirectErrorStream(true);

        Process process;
        try {
            process = processBuilder.start();
        } catch (IOException e) {
            // If the child cannot start, the output stream is still closed before the exception is
            // passed on.
            closeOutputStream();
            throw e;
        }

        // The child stays registered only while its output is being read; it is removed once it
        // has ended.
        if (managed) LaunchModules.getManagedLauncher().addManagedProcess(process);

        int i = -1;
        try {
            i = __processThread(process);
        } catch (IOException e) {
            throw e;
        } catch (InterruptedException e) {
            throw e;
        } finally {
            closeOutputStream();
        }

        if (managed) LaunchModules.getManagedLauncher().removeManagedProcess(process);
        Console.printLaunch("Fin:" + cm.getName());

        // When retourcode parses as true and this is the launching module, the whole JVM exits
        // with the child's code.
        if (StringUtils.parseBoolean(cm.retourcode) && contextModule.isLaunchModule()){
        	Console.printLaunch("Exit (" + i + ")");
        	System.exit(i);
        }
        Console.printLaunch("Fin process:" + cm.getName(),Console.LEVEL1);
        return i;
    }

    /**
     * Copies the child's output on its own thread, so that the caller can block in waitFor at the
     * same time.
     */
    class ReaderProcess implements Runnable {
    	Process process;
    	ReaderProcess(Process process){
    		this.process=process;
    	}
		@Override
		public void run() {
			  byte[] b = new byte[1000];
		        int r = 0;
		        try{
		        // Each pass makes one read per stream, and the input read blocks until the child
		        // writes or closes stdout. The loop ends when stdout is closed and fully read.
		        while (true) {
		            // Because runProcess merges stderr, this read returns end of stream at once
		            // and writes nothing.
		            r = process.getErrorStream().read(b);
		            if (r >= 0 && fout!=null) {
		                fout.write(b, 0, r);
		            }
		            r = process.getInputStream().read(b);
		            if (r >= 0 && fout!=null) {
		                fout.write(b, 0, r);
		                if (errStream!=null)
		                errStream.write(b, 0, r);
		            }
		            if (r < 0) break;
		        }
		        }catch(IOException e){
		        	e.printStackTrace();
		        }

		}
    }


    /**
     * Creates the output stream before the reader starts, so that no early output is lost.
     */
    protected int __processThread(Process process) throws IOException, InterruptedException {
        createOutputStream();
        Thread reader = new Thread(new ReaderProcess(process),cm.getName()+" - r");
        reader.start();
        // waitFor may throw InterruptedException. The finally block in runProcess still closes the
        // output.
        process.waitFor();
        boolean interrupted = false;
        while (true) {
            try {
            	// Waits for the reader to copy the last output. The exit code comes from the process,
            	// not the reader.
            	reader.join();
            	break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        // An interrupt that arrives during join is not lost: the thread's interrupted flag is set
        // again here.
        if (interrupted) Thread.currentThread().interrupt();

        return process.exitValue();
    }

	/**
	 * Reads the output on the calling thread and polls exitValue, which throws while the child is
	 * still running. The loop stops on the first poll after the child has ended.
	 */
	protected int __process(Process process)
			throws IOException, InterruptedException {
		createOutputStream();
        byte[] b = new byte[1000];
        int r = 0;
        while (true) {
            r = process.getErrorStream().read(b);
            if (r >= 0 && fout!=null) {
                fout.write(b, 0, r);
            }
            r = process.getInputStream().read(b);
            if (r >= 0 && fout!=null) {
                fout.write(b, 0, r);
                if (errStream!=null)
                errStream.write(b, 0, r);
            }
            try {
                process.exitValue();
                break;
            } catch (Exception e) {


            }
        }
        process.waitFor();

		return process.exitValue();
	}

    public void closeOutputStream(){
    	// The shared console stream is never closed; only a stream that this launch owns is
    	// closed.
    	if (fout!=null && !fout.equals(Console.out())){
    		try {
				this.fout.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}

    }


    /**
     * If the output-stream property is "Console.out", the console is used. Any other non-empty
     * value names a file that is opened for appending.
     */
    private void createOutputStream() throws FileNotFoundException{
    	if (fout==null){
    		String streamName = MyProperties.getPropertyOutputStream();
            if ("Console.out".equals(streamName)){
            	fout = Console.out();
            } else if (!streamName.isEmpty()){
            	fout = new PrintStream(new FileOutputStream(streamName,true));
            }

    	}
    }

    boolean quote = false;

	public void setQuote(boolean b) {
		quote = b;

	}


	/**
	 * Does nothing unless setQuote(true) was called. For example, C:\a b becomes "C:\a b", while
	 * text that starts with a double quote (34) or single quote (39) is left as it is.
	 */
	public String quote(String s) {
		if (!quote) return s;
		if (s!=null && s.length()!=0 ){
		   if (s.length()>0){
			   if  (s.getBytes()[0]==34 || s.getBytes()[0]==39) return s;
		   }
		   return "\""+s+"\"";
		}
		return s;

	}


   /**
    * A counter shared by every instance, so that two launches in the same second get different log
    * names.
    */
   static int cpt  = 0;
   public void addOptionVM(ArrayList<String> lst){
	   for(String s:cm.getOptionVm()) {
		   if (s!=null && !s.isEmpty()){
			   lst.add(quote(s));
		   }
		   // For example, -DOutputStream=run opens run_<timestamp>_0.log. Values that contain a
		   // further '=' are ignored.
		   if (s.startsWith("-DOutputStream=")){
			   String [] t =s.split("=");
			   if (t.length==2){
				   String filename;
				try {
					filename = t[1]+"_"+TimeManager.FORMAT_DATE_HMS.currentTimeStamp()+"_"+(cpt++)+".log";
					this.setOutStream(new PrintStream(new FileOutputStream(filename), true));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

			   }

		   }
	   }
	    // A class whose name starts with "vitale." gets -DVitale=1, unless the module already sets
	    // -DVitale.
	    if (cm.getClazz().startsWith("vitale.")) {
	     	boolean existVitale=false;
			   for (String option: cm.getOptionVm()){
				   if (option.startsWith("-DVitale=")) {
					   existVitale= true;
					   break;
				   }
			   }
			   if (!existVitale)
		        lst.add("-DVitale=" + 1);
	    }

	    // Passes the module folder, start code and module name to the child as system properties.
	    if (!StringUtils.isEmpty(modulefolder)) lst.add("-Dmoduledir=" + quote(modulefolder));
	    if (testCNDA()) lst.add("-Dcnda=" + 1);
	    if (!StringUtils.isEmpty(contextModule.getStartCode()))
	    	lst.add("-DstartCode="+ quote(contextModule.getStartCode()));
	    if (!StringUtils.isEmpty(cm.getName())) lst.add("-Didmodule="+quote(cm.getName()));

        if (LaunchModules.isTestMonitorUpdate())
       	 lst.add("-DmonitorUpdate="+1);

	    // Common options come after the module's options and are not quoted.
	    if (common!=null){
	    	for(String s:common.getOptionVm()) {
	 		   if (s!=null && !s.isEmpty()) lst.add(s);
	 		}

	    }
	}

	/**
	 * True if any one of the three sources asks for it.
	 */
	private boolean testCNDA() {
		if (common!=null && common.cnda) return true;
		if (MyProperties.getPropertyCNDA()) return true;
		if (contextModule.isCnda()) return true;
		return false;
	}

	/**
	 * Example: classpath ":a" with jar x.jar and a class gives ":a:x.jar". In every other case the
	 * class path is returned unchanged.
	 */
	private String update(String classpath, String jar, boolean havejar,
			boolean haveClazz) {
		if (havejar && haveClazz)return classpath + lseparator + jar;
        return classpath;
	}

}
