/*
 * Reads a modules INI file and starts the modules it lists, each after its dependencies, in named
 * threads that run separate JVMs through LaunchVM. With no command-line arguments it launches
 * every auto module, first running synchronous update and replace passes through the
 * ManagedLauncher singleton when needed. With arguments it parses options and launches one named
 * module. launch() repeats whole passes, each time clearing launchedModules, calling run() and
 * waiting on main, managed and async modules. It loops while the restart-all property is on and a
 * RunModule thread has set restartAll.
 */
package melmevan.core.launch;

import melmevan.core.Console;
import melmevan.core.LockFile;
import melmevan.core.ManifestData;
import melmevan.core.property.MyProperties;
import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.FileManager;
import melmevan.filemanager.adapter.Directory;
import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.filemanager.ini.IniFile;
import melmevan.filemanager.ini.SectionIniFile;
import melmevan.filemanager.log.LogManager;
import melmevan.service.IMessage;
import melmevan.time.TimeManager;
import melmevan.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class LaunchModules implements IModules {

  /**
   * Starts empty, so run() called without setArgs takes the no-argument auto path.
   */
  String[] args = new String[0];

  ModulesIni modulesini;

  private String moduleFolder;
 
  private List<String> larg = new ArrayList<String>();

  public LaunchModules() throws ExceptionMelmevan {
    this(null);
  }

  public LaunchModules(String folder) throws ExceptionMelmevan {
    // loadIni builds a base Directory only when this value is not empty; otherwise the INI path is
    // resolved without one.
    this.moduleFolder = StringUtils.notNull(folder);
    loadIni();
  }

  public LaunchModules(ILaunchMessage launchMessage, String folder) throws ExceptionMelmevan {
    this.moduleFolder = StringUtils.notNull(folder);
    if (launchMessage != null) {
      // Registered before the INI is read; once a message module exists, RunModule.run signals
      // restarts to it instead of setting restartAll.
      getManagedLauncher().addMessageModule(launchMessage);
    }
    loadIni();
  }



  public static ManagedLauncher getManagedLauncher() {
    return ManagedLauncher.getInstance();
  }

  public void launch(String[] args) throws Throwable {
    // A new ContextModule each launch, so option flags such as -nodep or -cnda do not carry over
    // from earlier launches.
    context = new ContextModule(true);
    setArgs(args);
    do {
      // Later passes reread the INI so that changes to the file made during the previous pass are
      // used.
      if (restartAll) {
        loadIni();
      } 
      ManagedLauncher mlauncher=getManagedLauncher();
      // Both clears give each pass an empty launcher state and an empty duplicate-launch set.
      mlauncher.clear();
      launchedModules.clear();
      // Reset before run(), so only a module ending during this pass can request the next one.
      restartAll = false;
      run();
      // Order matters: melmevan threads end first, then managed modules are killed, then lecteur
      // and scanwatch threads are awaited.
      mlauncher.waitForMainModules();
      mlauncher.killManagedModules();
      mlauncher.waitasyncModules();
      // a waited module asked for the restart: the managed modules (the update service) are ended,
      // and the restart file of an earlier pass of theirs (ECHEC) does not cancel it
      boolean restart = MyProperties.getPropertyRestartAll() && restartAll;
      if (restart)
        mlauncher.killManagedProcesses();
      mlauncher.waitManagedModules();
      restartAll |= restart;
      System.out.println(restartAll);
    } while (MyProperties.getPropertyRestartAll() && restartAll);


    
  }
  /**
   * @param args the command line arguments
   * @throws Throwable
   */

  public static void main(String[] args) throws Throwable {
    try {
      // The canonical working directory becomes the module folder, so modules.ini is looked up
      // there.
      ManifestData.versionModules();
      LogManager.getInstance(false, false);
      String currentFolder = getCurrentFolder();
      Console.printLaunch(currentFolder);
      LaunchModules launch = new LaunchModules(currentFolder);
      launch.launch(args);
    } catch (Throwable e) {
      e.printStackTrace();
      // Rethrown after printing, so the JVM ends with the error.
      throw e;
    }


      }
  
  /**
   * Returns "" if the path cannot be resolved.
   */
  static public String getCurrentFolder() {
    try {
      return new File(".").getCanonicalPath();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    return "";
  }
  /**
   * False whenever update monitoring is off. Otherwise it checks the module plus its direct
   * dependencies only, skipping names the INI does not know. Example: "ihm" depending on auto
   * module "melmevan" gives true.
   */
  private boolean checkUpdate(CallModule cm) {
    if (!isTestMonitorUpdate()) {
      return false;
    } 
    List<CallModule> lstcm = new ArrayList<CallModule>();
    lstcm.add(cm);
    if (cm.getDepLength() != 0 && !context.isNoDep()) {
      for (String depName : cm.getDep()) {
        CallModule depModule = getModulesIni().getModule(depName);
        if (depModule != null)
          lstcm.add(depModule);
      }
    } 
    return checkUpdate(lstcm);
  }
  private boolean checkUpdate(List<CallModule> lstcm) {
    List<CallModule> lstauto = getModulesIni().getModuleAuto();
    if (!isTestMonitorUpdate()) {
      return false;
    }
    // True as soon as any listed module has the same name as an auto module.
    for (CallModule cmauto : lstauto) {
      for (CallModule cm : lstcm) {
        if (cmauto.getName().equals(cm.getName())) {
          return true;
        }
      } 
    }
    return false;
  }

  /**
   * Subclass hook whose result is passed as "1" or "0" after -restart to the replace module.
   */
  protected boolean jvmRestart() {
    return true;
  }

  
  /**
   * Loads "replace" as a managed module on launchReplace with -sync, the lock info and the restart
   * flag, then blocks in waitSync until it finishes. Launchers are killed first only when
   * listFiles.txt exists in the module's directory.
   */
  private static void launchReplaceSynch(CallModule cm, LaunchModules launchReplace) throws ExceptionMelmevan {
    String info = LockFile.getMxInfo();
    String[] optcmd = new String[] { 
        "-sync",
        "-p",
        info,
        "-restart",
        launchReplace.jvmRestart() ? "1" : "0"};
    File lstFile = new File(cm.getDir(), "listFiles.txt");
    if (lstFile.exists())
      launchReplace.killLaunchers();
    getManagedLauncher().loadManagedModule(launchReplace, "replace", true, optcmd);
    getManagedLauncher().waitSync();
  }

  /**
   * One update run per flag. With both flags true it runs twice: first "-restart", then "-restart
   * -lecteur". With only optLecteur it runs once with "-lecteur", and with neither flag it does
   * nothing.
   */
  private static void launchUpdateSynch(boolean optbiofse, boolean optLecteur) throws ExceptionMelmevan {
    List<String[]> optcmds=new ArrayList<String[]>();  
    if (optbiofse)optcmds.add( new String[] {"-restart"} );
    if (optLecteur)
      optcmds.add(optbiofse ? new String[] {"-restart","-lecteur"} : new String[] {"-lecteur"});
    for (String[] optcmd:optcmds) {
      // Each update run gets a new LaunchModules, which rereads the INI from the working
      // directory.
      LaunchModules launchUpdate = new LaunchModules(getCurrentFolder());
      getManagedLauncher().loadManagedModule(launchUpdate, "update", true, optcmd);
      getManagedLauncher().waitSync();
    }
    
    }
    
  
  
  /**
   * Empty hook, called in auto mode after the replace pass and before the auto modules start.
   */
  public void testExternRestart() {

  }
  
  
  
  public String getRestartToken() {
    return "";
  }

 /**
  * Set when run() has no arguments, or when launchDep meets a module whose auto value parses as
  * true.
  */
 protected boolean hasAuto=false;
 
  
  /**
   * Either launches all auto modules when there are no arguments, or handles one option, or
   * launches one module named by the first argument not starting with "-".
   */
  public void run() throws Exception {
    
    int length = args.length;
    if (length == 0) {
      hasAuto=true;
      List<CallModule> lst = getModulesIni().getModuleAuto();
      context.setStartCode("DEFAULT");
      if (checkUpdate(lst)) {
        boolean usebiofse = false;
        boolean uselecteur = false;
        // "melmevan" selects the -restart update and "lecteur" selects the -lecteur update.
        for (CallModule cm : lst) {
          if ("melmevan".equals(cm.getName())) {
            usebiofse = true;
            continue;
          } 
          if ("lecteur".equals(cm.getName())) {
            uselecteur = true;
          }
        }
        launchUpdateSynch( usebiofse, uselecteur);
      } 
      // The replace module runs synchronously and is removed through the iterator, so the loop
      // below does not start it again.
      for (Iterator<CallModule> it = lst.iterator();it.hasNext();) {
        CallModule cm = it.next();
        if ("replace".equals(cm.getName())) {
          launchReplaceSynch(cm, createLaunchModule());
          it.remove();
        } 
      }       
      testExternRestart();
      for (CallModule cm:lst) {
        // Cleared for each auto module, so the duplicate check covers one module's dependency tree
        // at a time.
        launchedModules.clear();
        launchDep(cm);
      }
      return;
    } 
    String idmodule = null;
    int i;
    // Options before the module id are read in order, and the first non-dash argument ends the
    // loop with i already past it. Example: "-nodep ihm x y" sets nodep, makes idmodule "ihm",
    // leaves i at 2 and gives argmodule ["x","y"].
    for (i = 0; i < length; i++) {
      String arg = args[i];
      if (!arg.startsWith("-")) {
        idmodule = arg;
        i++;
        break;
      } 
      if (arg.equals("-countrun")) {
        countRun();
        return;
      } 
      if (arg.equals("-countrun")) {
        countRun();
        return;
      } 
      if (arg.equals("-list")) {
        dispList();
        return;
      } 
      if (arg.equals("-rmlock")) {
        removeLock();
        return;
      } 
      if (arg.equals("-stop")) {
        stopAllUsers();
        return;
      }       
      if (arg.equals("-arg")) {
        // ++i consumes the option's value; if none follows, an error is printed and nothing is
        // launched.
        if (++i == length) {
          System.err.println("Erreur Arg");
          return;
        } 
        larg.add(args[i]);
      } 
      if (arg.equals("-cnda"))    
        context.setCnda(true);
      if (arg.equals("-nodep"))    
        context.setNoDep(true);
      if (arg.equals("-startCode")) {
        if (++i == length) {
          System.err.println("Erreur startCode");
          return;
        }
        context.setStartCode(args[i]);
      }

    } 
    List<String> lst = Arrays.asList(args);
    // Everything after the module id is forwarded to each RunModule that launchDep creates.
    if (i < length) {
      argmodule = lst.subList(i, length).toArray(new String[]{});
    } 
    if (idmodule != null) {
      // Without -startCode, the start code becomes the module id followed by a timestamp.
      if (StringUtils.isEmpty(context.getStartCode())) {  
        context.setStartCode(idmodule+TimeManager.FORMAT_DATE_HMS.currentTimeStamp());
      }
      CallModule cm = getModulesIni().getModule(idmodule);
      if (cm == null)
        System.err.println("Commande \"" + idmodule + "\" inconnue");
      else if (checkUpdate(cm))
        launchUpdateSynch( "melmevan".equals(cm.getName()) || "ihm".equals(cm.getName()), "lecteur".equals(cm.getName()));   
      // launchDep returns at once when cm is null.
      launchDep(cm);
    }   
  }
  
  protected void stopAllUsers() {
    
  }

  protected void desktop(CallModule cm, String[] argmodule2) {
    
    
  }
  protected void killLaunchers() {
    
  }

  /**
   * Prints each module whose lock test passes and exits the JVM with their count as status.
   * Example: two running modules give exit code 2.
   */
  public void countRun() {
    int n = 0;
    for (CallModule cm : modulesini.getModules()) {
      if (LockFile.testLock(cm.dir, cm.getName())) {
        try {
          Console.printConsoleTool("Module :" + cm.getName() + " run");
          n++;
        } catch (Exception e) {}
      } 
    } 
    System.exit(n);
  } 
  /**
   * Deletes <name>.lock in the module's directory for each module whose lock test passes, ignoring
   * any failure.
   */
  protected void removeLock() {
    for (CallModule cm : modulesini.getModules()) {
      if (LockFile.testLock(cm.dir, cm.getName()))
        try {
          new File(cm.dir, cm.getName()+".lock").delete();
        } catch (Exception e) {}
    } 
  }

  private void dispList() {
    modulesini.getModuleList();


  }

  private String[] argmodule = null;
  /**
   * Modules started in the current dependency walk; getListCm returns this live set.
   */
  Set<CallModule> launchedModules=new HashSet<CallModule>();
  private CommonModule common;
  /**
   * Written by RunModule threads, which is why launch() reads it only after the waits.
   */
  protected boolean restartAll = false;
  public ContextModule context=new ContextModule();

  protected Set<CallModule> getListCm() {
    return launchedModules;
    
  }
  /**
   * Walks dependencies depth first, starting each dependency before the module itself with a 100
   * ms pause after each one. A module whose lock test passes is skipped, and a module seen twice
   * in one walk is reported and skipped.
   */
  public void launchDep(CallModule cm) {
    if (cm== null) return;
    if (LockFile.testLock(cm.dir, cm.getName())) return;
    
    if (launchedModules.contains(cm)) {
      Console.printLaunch_("Double dépendance ou Dépendance circulaire ");
      return;
    }
    launchedModules.add(cm);
    hasAuto|=StringUtils.parseBoolean(cm.getAuto())  ;
    Console.printLaunch("Launch : " + cm.getName());
    if (cm.getDepLength() != 0 && !context.isNoDep()) {
      for (String depName : cm.getDep()) {
        CallModule depModule = getModulesIni().getModule(depName);
        launchDep(depModule);
        try {
          Thread.sleep(100);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
    
    // The label lets each break skip creating the thread.
    createT:
    if (StringUtils.equalsInArray(cm.getName(),"update")) {
      Console.printLaunch("loading managed module",Console.LEVEL1);
      // update is handed to the ManagedLauncher as a managed module on this launcher, not run in a
      // thread here.
      getManagedLauncher().loadManagedModule(this, cm.getName(), false);
    } else {
      // Modules ending in "_desktop" go only to the desktop hook.
      if (cm.getName().endsWith("_desktop")) {
        desktop(cm,argmodule);     
        break createT;
      }
      // "desktop" calls the remoteservice hook, then still starts like any other module.
      if (cm.getName().equals("desktop")) {
        remoteservice();      
      } 
      if (StringUtils.isEmpty(cm.getClazz())) {
        Console.printLaunch("no main class for module "+cm.getName(),Console.LEVEL1);
        break createT;
      }
      RunModule r = createRunModule(cm, argmodule);
      if (r == null) {
        Console.printLaunch("skipped module "+cm.getName(),Console.LEVEL1);
        break createT;
      }
      Thread t = new Thread(r, cm.getName());
      // Only melmevan threads are waited on as main modules. lecteur and scanwatch are tracked as
      // async threads, and the others are started without being tracked.
      if (StringUtils.equalsInArray(cm.getName(), "melmevan")) {
        getManagedLauncher().addThreadToWait(t);
      } else if (StringUtils.equalsInArray(cm.getName(), "lecteur")) {
        getManagedLauncher().addASynchThread(t);
      } else  if (StringUtils.equalsInArray(cm.getName(), "scanwatch")) {
        getManagedLauncher().addASynchThread(t);
      } 
      t.start();
    }
  }

  protected void remoteservice() {

  }

  /**
   * @return the args
   */
  protected final String[] getArgs() {
    return args;
  }

  /**
   * @param args the args to set
   */
  protected final void setArgs(String[] args) {
    this.args = args;
  }

  IniFile<ModulesIni> modulesinif = null;

  /**
   * The file name comes from the system property ModulesIni, defaulting to modules.ini. The
   * IniFile is kept for write(), and the parsed data plus its common section are kept for
   * launching.
   */
  public void loadIni() throws ExceptionMelmevan {
    Directory basedir = null;
    if (!StringUtils.isEmpty(moduleFolder)) {
      basedir = new Directory(moduleFolder);
    } 
    String iniFile = System.getProperty("ModulesIni", "modules.ini");
    FileAccesseur modulesIni = new FileAccesseur(basedir,iniFile );
    modulesinif = FileManager.getInstance().createIniFile(modulesIni, ModulesIni.class);
    modulesinif.readFile();

    modulesini = modulesinif.getData();
    common=modulesini.getCommon();
  }

  /**
   * Merges properties into the common VM options. Keys starting with "-" are added as they are,
   * and other keys become -Dkey=value. An existing -Dname=value is dropped when prop has that
   * name. Example: prop {a=1} and optionVm ["-Da=0","-Xmx1g"] give {"-Da=1","-Xmx1g"}, in HashSet
   * order.
   */
  public void addCommonJVMArgs(Properties prop) {

    Set<String> set = new HashSet<String>();
    for (Object key : prop.keySet()) {
      if (String.valueOf(key).startsWith("-"))
        set.add(String.valueOf(key));
      else
        set.add("-D" + key + "=" + prop.get(key));        
    }
    if (common.optionVm!=null)
    for (String arg:common.getOptionVm()) {

      String nameValue=arg.startsWith("-D")?arg.substring(2):"";
      String[] st=nameValue.split("=");

      // Entries that are not -D, or that do not split into exactly name and value, are always
      // kept.
      if (st.length!=2 || !prop.containsKey(st[0])){
        set.add(arg);
      }
    }
    
    common.setOptionVm(set.toArray(new String[set.size()]));
  }

  /**
   * Data is synced into the sections first. Then empty values under names starting with optionVm,
   * jar or dep are deleted before the file is written.
   */
  public void write() throws ExceptionMelmevan, IllegalAccessException {
    modulesinif.synchronizeFromData();
    for (SectionIniFile<?> sif:modulesinif.getSection()) {

      // The names are copied so that deleteValue does not change the list being iterated.
      List<String> lstName=new ArrayList<String>(sif.getListname());
      for (String name:lstName){
        if (name.matches("^(optionVm|jar|dep).*")) {
          if ("".equals(sif.getValue(name, ""))){ 
            sif.deleteValue(name);
          }
        }
      }
    }
    modulesinif.writeFile();
  }
  
  
  public ModulesIni getModulesIni() {
    return modulesini;
  }
  
  /**
   * Starts a module by name in its own thread with the given arguments, without dependencies, lock
   * check or wait tracking; unknown names do nothing.
   */
  public void  loadModule(String module, String... argsm) {
    CallModule cm = getModulesIni().getModule(module);
    if (cm!=null) {
      Thread t = new Thread(createRunModule(cm, argsm), cm.getName());
      t.start();
    }
  }
 /**
  * When the module's lock test passes, kills the task at dir/name without the pid flag.
  */
 public static class ManagedCloseThread extends Thread {
  CallModule cm;

  public ManagedCloseThread(CallModule cm) {
    super("closing update");
    this.cm = cm;
  }

  public void run() {
    if (!LockFile.testLock(cm.getDir(), cm.getName()))
      return;
    Console.printLaunch("closing managed " + cm.getDir() + " " + cm.getName() ,Console.LEVEL1);
    File f = new File(cm.getDir(), cm.getName());
    LockFile.killTask(f.getPath(), false);
  }
 }
  

  /**
   * Runs one module's JVM on a thread, then reads the module's restart status and turns it into a
   * restart request.
   */
  public class RunModule implements Runnable {

    CallModule cm;
    private String[] arg;
    public boolean managed = false;
    public boolean runAsUser=false;    
    
 
    public RunModule(CallModule cm, String ...argsm) {
      this.cm = cm;
      this.arg = argsm;
    }
    
    public void setManaged(boolean b) {
      this.managed = b;
    }
    
    
    public void setRunAsUser(boolean run) {
      this.runAsUser=run;
    }
    
    protected CallModule getCm() {
      return cm;
    }

    @Override
    public void run() {
      try {
        ManagedLauncher mLauncher = getManagedLauncher();        
        createJVM();
        
        // For a managed run, the module's task is killed after createJVM returns and before the
        // restart status is read.
        if (managed)
          killModule(cm,false);
        ILaunchMessage.EXIT_LEVEL exit = LockFile.testRestart(cm);
        if (isTestMonitorUpdate())
          System.out.println(cm.getDir() + " " + cm.getName());
        // Any status other than TASKOK removes the restart marker. The status then goes to the
        // message module if there is one, or else sets restartAll unless it is ECHEC.
        if (exit != ILaunchMessage.EXIT_LEVEL.TASKOK) {
          if ("update".equals(cm.getName()))
            ;
          LockFile.delRestart(cm);
          // Locking on IMessage.class serializes this step across all module threads.
          synchronized (IMessage.class) {
            if (mLauncher.getMessageModule() != null) {
              mLauncher.getMessageModule().signalRestart(exit);
              System.out.println("signal restart");
            } else
              restartAll = (exit != ILaunchMessage.EXIT_LEVEL.ECHEC);
          } 
        } 
      } catch (Throwable e) {
        e.printStackTrace();
      } 
    }
    
    protected void createJVM() throws Exception {
      createJVM(cm, moduleFolder, common, arg, context);
      
    }
    
    /**
     * Takes every value as a parameter so subclasses can override it. An interrupt only prints a
     * message, and run() goes on to the restart check.
     */
    protected void createJVM(CallModule callModule, String folder, CommonModule commonModule, String[] moduleArgs, ContextModule contextModule)
        throws Exception {
      try {
        new LaunchVM( callModule, folder, commonModule, moduleArgs, contextModule).setManagedList(managed).startJVM();
      } catch (InterruptedException e) {
        System.out.println("Interupted");
      } 
    }
  }


  

  public final String getModuleFolder() {
    return moduleFolder;
  }
  
  
  
  public  static boolean isTestMonitorUpdate() {
    return MyProperties.getPropertyMonitorUpdate();
  }

  public static ManagedLauncher managedLauncher=null;

  

  /**
   * Factory for subclasses; launchDep skips the module when this returns null.
   */
  public RunModule createRunModule(CallModule cm, String ...argsm) {
    return new RunModule(cm, argsm);
  }

  protected LaunchModules createLaunchModule() throws ExceptionMelmevan {
    return new LaunchModules(getCurrentFolder());
  }

  /**
   * Synchronized on the class, so kills from different threads happen one at a time.
   */
  public static synchronized void killModule(CallModule cm,boolean killpid) {
    killModule(cm.getDir(), cm.getName(),killpid);
  }
  
  
  
  /**
   * Acts only when the lock test passes, and swallows any exception.
   */
  private static void killModule(String dir, String name, boolean killpid) {
    try {
      Console.printLaunch("killing module "+name,Console.LEVEL1);
      if (!LockFile.testLock(dir, name))
        return;
      Console.printLaunch("kill " + dir + " " + name ,Console.LEVEL1);
      File f = new File(dir, name);
      LockFile.killTask(f.getPath(),killpid);
    }
    catch (Exception e) {
    }
  }
  /**
   * Kills the module in every leaf folder under dir/users. Example: users/a/b and users/c give
   * "a\b" and "c".
   */
  public static void killAllUsers(CallModule cm,boolean killpid)  {
    File folderUsers = new File(cm.getDir(), "users");
    if (!folderUsers.exists())
      return;
    List<String> lst=new ArrayList<String>();
    listUsers("",folderUsers,lst);
    for (String folder:lst) {
      System.out.println(folder);
      File userFolder= new File( folderUsers,folder);
      killModule(userFolder.getPath(),cm.getName(),killpid );
    }
    
  }
  /**
   * Adds a folder's relative path only when it has no subdirectories. Because root starts as "",
   * the users folder itself is never added.
   */
  private static void listUsers(String root,
      File folder,
      List<String> lst) {
    
    File[] entries = folder.listFiles();
    // listFiles gives null for a non-directory or on an I/O error, which is treated here as no
    // entries.
    if (entries == null)
      entries = new File[0];
    int nbFolder=0;
    for (File child:entries) {
      if(child.isDirectory()){
      nbFolder++;
      String name=child.getName();
      listUsers(root.isEmpty()?name:root+"\\"+name,child,lst);
      }
    }
    if (nbFolder == 0   && !root.isEmpty() ) {
      lst.add(root);
    }
  }

}
