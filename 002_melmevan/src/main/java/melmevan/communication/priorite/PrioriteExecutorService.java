package melmevan.communication.priorite;

import melmevan.constant.ICommon;
import melmevan.core.Console;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.OperationNonPermise;
import melmevan.exception.ProtocoleException;
import melmevan.exception.TimeOutException;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Classe abstraite permettant la mise en file d'attente des requêtes et déléguant les requêtes via un système
 *  multi-thread (<code>ExecutorService</code>).<br>
 * Cette classe implémente l'interface <code>Runnable</code>, ce qui doit permettre à une classe externe de
 * lancer les requêtes dans une <code>ThreadPool</code>.<br>
 * Une éventuelle priorité sur le traitement des requêtes permettra l'execution de requêtes prioritaires en
 * parallèle de requêtes secondaires<br>
 * Au final, une requête initiale renvoie au client une <code>PriorityCouple&lt;T, U&gt;</code> contenant les
 *  informations d'entrée et de sortie.
 *
 * @param <T>
 *            le type de données en entrée par l'utilisateur
 * @param <U>
 *            le type de données en sortie par le serveur
 */
public abstract class PrioriteExecutorService<T, U> implements Runnable {
    /**
     * Constante d'erreur en cas d'exécution vide
     */
    private final static String FILE_VIDE = "file vide";
    /**
     * Constante indiquant l'attente dépassée
     */
    private final static String DELAI_ATTENTE_DEPASSE = "Délai d'attente dépassé";
    /**
     * Indicateur de débug de la classe
     */
    private static boolean DEBUG = false;
    /**
     * Propriété <code>ExecutorService</code> utilisée en multithread
     */
    private ExecutorService executor = null;
    /**
     * Nombre de threads configuré
     */
    private int nbThread = 1;
    /**
     * Nom du service
     */
    private String name = "";
    /**
     * Synchronisation du service
     */
    private final Object sync = new Object();
    /**
     * Files de priorité basse
     */
    private Queue<PriorityCouple<T, U>> queuelow = new LinkedList<PriorityCouple<T, U>>();
    /**
     * Files de priorité haute
     */
    private Queue<PriorityCouple<T, U>> queuehigh = new LinkedList<PriorityCouple<T, U>>();

    /**
     * Constructeur de la classe
     */
    public PrioriteExecutorService() {
        this(1);
    }

    /**
     * Constructeur en précisant le nombre de threads du pool à établir.<br>
     * Si cette valeur est inférieure ou égale à 0, la valeur 1 est positionnée.
     *
     * @param nbThreads
     */
    public PrioriteExecutorService(int nbThreads) {
        // A count of zero or less gives one thread: -3 gives 1.
        init(nbThreads > 0 ? nbThreads : 1);
    }

    /**
     * Méthode de destruction du pool de threads, sans effet
     */
    @Deprecated
    public void shutdown() {}

    /*
     * Méthode d'initialisation du service de threads
     */
    private void init(int nbThreads) {
        this.nbThread = nbThreads;
        // The runtime subclass name is used for thread names and debug output; an anonymous
        // subclass gives an empty name.
        this.name = this.getClass().getSimpleName();
        ThreadFactory threadFactory = new DaemonFactory(name);

        // Daemon threads, so a pending request does not keep the JVM alive.
        this.executor = java.util.concurrent.Executors.newFixedThreadPool(nbThreads, threadFactory);
    }

    /*
     * Méthode de rechargement du service de threads après fermeture
     */
    private void reload() {
        ThreadFactory threadFactory = new DaemonFactory(name);

        // Built from nbThread, so a size changed through setCorePoolSize is not kept after a
        // reload.
        this.executor = java.util.concurrent.Executors.newFixedThreadPool(getNbThread(), threadFactory);
    }

    /**
     * Si le format d'exécution est établi sur une <code>ThreadPoolExecutor</code>, définit le 'corePoolSize'.
     *
     * @param corePoolSize
     */
    public void setCorePoolSize(int corePoolSize) {
        if (executor instanceof ThreadPoolExecutor) {
            if (corePoolSize > ((ThreadPoolExecutor)executor).getMaximumPoolSize()) {
                ((ThreadPoolExecutor)executor).setMaximumPoolSize(corePoolSize);
            }
            ((ThreadPoolExecutor)executor).setCorePoolSize(corePoolSize);
        }
    }

    /**
     * Retourne le nombre de thread paramétré pour la classe
     *
     * @return le nombre de thread du pool
     */
    public final int getNbThread() {
        return nbThread;
    }

    /**
     *
     * Méthode permettant d'exécuter une requête.<br>
     * Une <code>ExecutorService</code> est utilisée, déléguant la requête à des threads ouvertes (jusqu'à atteindre le nombre de <code>ThreadPool</code>)<br>
     * Par défaut, la priorité est basse.
     *
     * @param in
     *            <T>
     * @return <U>
     */
    public U execute(T in, Priority priority) throws ExceptionMelmevan {
        // -1 means no timeout and 0 no spacing, for overrides of executeService that use them.
        return executeCoupleTimeOut(in, priority, -1, 0).getValue();
    }

    /**
     *
     * Méthode permettant d'exécuter une requête.<br>
     * Une <code>ExecutorService</code> est utilisée, déléguant la requête à des threads ouvertes (jusqu'à atteindre le nombre de <code>ThreadPool</code>)<br>
     * Par défaut, la priorité est basse.
     *
     * @param in
     *            <T>
     * @return <U>
     */
    public PriorityCouple<T, U> executeCouple(T in, Priority priority) throws ExceptionMelmevan {
        return executeCoupleTimeOut(in, priority, -1, 0);
    }

    /**
     * Méthode récupérant le service de threads
     * @return le service de threads
     */
    public ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Méthode de préparation à l'exécution de la requête.<br>
     * Cette méthode peut être surchargée par une sous-classe.
     *
     * @param wait
     * @param timeBetween
     */
    public void executeService(int wait, int timeBetween) throws ExceptionMelmevan {
        // The default ignores wait and timeBetween; an override can send requests through
        // executeWait to use them.
        executor.execute(this);
    }

    /**
     * Méthode permettant d'exécuter une requête.<br>
     * Une <code>ExecutorService</code> est utilisée, déléguant la requête à des threads ouvertes (jusqu'à atteindre le nombre de <code>ThreadPool</code>)<br>
     *
     * @param in
     *            <T>
     * @return <U>
     */
    public PriorityCouple<T, U> executeCoupleTimeOut(T in, Priority priority, int wait, int timeBetween) throws ExceptionMelmevan {
        PriorityCouple<T, U> couple = new PriorityCouple<T, U>(in, null);

        synchronized (sync) {
            // A null priority is treated as LOW.
            if (priority == null) {
                priority = Priority.LOW;
            }
            // BACKGROUND shares the low queue, so the worker hands it to call() as LOW.
            switch (priority) {
                case HIGH:
                    queuehigh.add(couple);
                    break;
                case BACKGROUND:
                case LOW:
                    queuelow.add(couple);
                    break;
            }
        }
        // Each request schedules one run(), and each run() takes one couple with high priority
        // first. A worker may therefore serve another couple than this one, but this caller only
        // waits on its own couple.
        executeService(wait, timeBetween);
        // BACKGROUND requests return at once without waiting, so the value may still be null and
        // any error is never thrown to the caller.
        if (priority != Priority.BACKGROUND) {
            couple.P();
            try {
                // Errors stored by the worker come back here: ExceptionMelmevan is rethrown as is,
                // IOException is wrapped with the IOException kind, and anything else with the
                // Exception kind.
                couple.throwException();
            } catch (melmevan.exception.ExceptionMelmevan e) {
                e.printStackTrace();
                throw e;
            } catch (Throwable e) {
                e.printStackTrace();
                if (e instanceof IOException) {
                    throw new ProtocoleException("Service", e, ProtocoleException.ProtocoleExceptionEnum.IOException);
                } else {
                    throw new ProtocoleException("Service", e, ProtocoleException.ProtocoleExceptionEnum.Exception);
                }
            }
        }
        return couple;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        this.executor.shutdown();
    }

    long timeline;

    void waitTimeLine(long wait) {
        long newTimeLine = System.currentTimeMillis();

        // The full wait is slept, not what remains: with wait=100 and 30 ms since the last update,
        // it sleeps 100 ms, not 70. While timeline is still 0, this never sleeps.
        if ((newTimeLine - timeline) < wait) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    void updateTimeLine() {
        timeline = System.currentTimeMillis();
    }

    /**
     * Méthode permettant d'exécuter un thread avec parametrage du temps d'attente en millisecondes.
     *
     * @param wait
     * @param timeBetween
     */
    public synchronized void executeWait(int wait, int timeBetween) {

        // The method is synchronized, so the spacing applies across all callers, and with a
        // timeout the monitor is held for up to wait ms.
        waitTimeLine(timeBetween);
        // Zero or a negative value means no timeout: the run is queued and this returns without
        // waiting.
        if (wait <= 0) {
            executor.execute(this);
            updateTimeLine();
            return;
        }
        TimeOutCallable call = new TimeOutCallable(this);

        try {
            // Blocks for up to wait ms; a timeout marks the request with TimeOutException, and an
            // interruption or execution error marks it with OperationNonPermise.
            getExecutor().submit(call).get(wait, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            e.printStackTrace();
            call.endCallable(e, true);
        } catch (InterruptedException e) {
            e.printStackTrace();
            call.endCallable(e, false);
        } catch (ExecutionException e) {
            e.printStackTrace();
            call.endCallable(e, false);
        }
        updateTimeLine();
    }

    /**
     * Méthode de fermeture d'une instance d'ExecutorService.<br>
     * Ferme tous les threads dans le pool.<br>
     * Rend la main en indiquant le temps d'attente de prise en compte de la fermeture par l'<code>executorService</code>
     *
     * @param executorService
     *            I the ExecutorService to shutdown
     * @param shutdownAwaitTermination
     *            I the number of milliseconds to wait for the
     *            {@link ExecutorService} to shutdown.
     */
    private synchronized void doShutdown(ExecutorService executorService, long shutdownAwaitTermination) {
        if (executorService == null) {
            return;
        }
        // A pool that is already shut down is left alone, so repeated calls do nothing.
        if (executorService.isShutdown()) {
            return;
        }
        boolean warned = false;
        executorService.shutdown();
        // With zero or less, the pool is only asked to stop, with no wait and no forced stop.
        if (shutdownAwaitTermination > 0) {
            try {
                if (!executorService.awaitTermination(shutdownAwaitTermination, TimeUnit.MILLISECONDS)) {
                    executorService.shutdownNow();
                    executorService.awaitTermination(shutdownAwaitTermination, TimeUnit.MILLISECONDS);
                }
            } catch (final InterruptedException ex) {
                warned = true;
                executorService.shutdownNow();
            }
        }
    }

    /**
     * Méthode d'exécution du thread.
     *
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        PriorityCouple<T, U> couple = null;

        try {
            if (DEBUG) {
                Console.printTache("IN:" + name);
            }
            Priority priority = null;
            // Récupère la donnée en entrée
            synchronized (sync) {
                // The high queue is always drained before the low one is read.
                couple = queuehigh.poll();
                if (couple == null) {
                    couple = queuelow.poll();
                    priority = Priority.LOW;
                } else {
                    priority = Priority.HIGH;
                }
            }
            // Nothing is queued when more runs were scheduled than requests, so there is no couple
            // to release.
            if (couple == null) {
                this.writeLogExecute(FILE_VIDE);
                return;
            }
            if (DEBUG) {
                Console.printTache("Call (" + name + "):" + couple.getSource());
            }

            couple.setValue(call(couple, priority));
            return;
        } catch (final Throwable e) {
            if (couple != null) {
                couple.setException(e);
            }
            if (DEBUG) {
                Console.printTache("==>" + e);
            }

            return;
        } finally {
            // V() is in finally so the caller blocked in P() always wakes, whether the call
            // succeeded or failed.
            if (couple != null) {
                couple.V();
            }
            if (DEBUG) {
                Console.printTache("OUT:" + name);
            }
        }
    }

    /**
     * Méthode de lancement interne du thread, sans effet
     */
    @Deprecated
    public void internalRun() {};

    /**
     * Méthode qui sera appelé en concret par l'interface publique des services.<br>
     * Une méthode qui déclenche réellement la requête, et appelé depuis la méthode
     *  <code>run()</code>
     */
    public abstract U call(PriorityCouple<T, U> in, Priority priority) throws Exception;

    /**
     *
     * Méthode utilisée si le call back est utilisé.
     *
     * @return the next @see IPriorityCallBack
     */
    public IPriorityCallBack<T, U> getCallBack() {
        return null;
    }

    /**
     * Méthode d'écriture des logs
     *
     * @param e
     */
    public void writeLogExecute(String e) {}

    /**
     * Méthode d'écriture des logs avec association à la requête
     *
     * @param e
     */
    public void writeLogExecute(T in, ExceptionMelmevan e) {}

    /**
     * Implémentation de la factory pour la création des ThreadService
     *
     */
    public final static class DaemonFactory implements ThreadFactory, ICommon {
        final ThreadGroup group;

        /**
         * Constructeur de la classe
         *
         * @param namePrefix
         */
        public DaemonFactory(String namePrefix) {
            this.namePrefix = namePrefix;
            final SecurityManager s = System.getSecurityManager();

            group = s != null ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
        }

        final AtomicInteger threadNumber = new AtomicInteger(1);
        final String        namePrefix;

        /**
         * Méthode de création d'un thread par la <code>Factory</code>
         */
        @Override
        public Thread newThread(Runnable r) {
            if (DEBUG) {
                Console.printTache("Thread :" + namePrefix);
            }
            // Numbering is per factory and starts at 1, for example "Name 1", "Name 2"; since
            // reload() builds a new factory, it starts again at 1.
            Thread t = new Thread(group, r, namePrefix + " " + threadNumber.getAndIncrement(), /* stackSize */0);

            // Threads get normal priority whatever the creating thread's priority is.
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            t.setDaemon(true);
            return t;
        }
    }

    /**
     * Enumération des classes de priorité des files
     */
    public enum Priority {
        HIGH, LOW, BACKGROUND;

        /**
         * BACKGROUND maps to LOW, the queue it is actually served from.
         */
        public Priority foreGround() {
            if (this == BACKGROUND) {
                return LOW;
            }
            return this;
        }

        public boolean isBackground() {
            if (this == BACKGROUND) {
                return true;
            }
            return false;
        }
    }

    /*
     * Classe en charge d'encapsuler l'appel en concurrence (résultat, temporisation, execution)
     */
    public class TimeOutCallable implements Callable<PriorityCouple<T, U>> {
        PrioriteExecutorService<T, U> service;
        volatile PriorityCouple<T, U> couple;
        volatile IPriorityCallBack<T, U> executeCallBack;

        /**
         * Constructeur de la classe.
         *
         * @param service
         */
        public TimeOutCallable(PrioriteExecutorService<T, U> service) {
            this.service = service;
        }

        /*
         * (non-Javadoc)
         *
         * @see java.util.concurrent.Callable#call()
         */
        @Override
        public PriorityCouple<T, U> call() throws Exception {

            try {
                if (DEBUG) {
                    Console.printTache("IN:" + name);
                }
                Priority priority = null;
                // Récupère la donnée en entrée
                synchronized (sync) {
                    couple = queuehigh.poll();
                    if (couple == null) {
                        couple = queuelow.poll();
                        priority = Priority.LOW;
                    } else {
                        priority = Priority.HIGH;
                    }
                }
                if (couple == null) {
                    writeLogExecute(FILE_VIDE);
                    return null;
                }
                if (DEBUG) {
                    Console.printTache("Call (" + name + "):" + couple.getSource());
                }

                // Kept in a field so that endCallable can call internalStop on this same callback
                // after a timeout.
                executeCallBack = PrioriteExecutorService.this.getCallBack();
                if (executeCallBack != null) {
                    couple.setValue(executeCallBack.internalGet(couple.getSource()));
                } else {
                    // Sans call back, on utilise la méthode call
                    couple.setValue(service.call(couple, priority));
                }
            } catch (final Throwable e) {
                if (couple != null) {
                    couple.setException(e);
                }
                if (DEBUG) {
                    Console.printTache("==>" + e);
                }
            } finally {
                if (couple != null) {
                    couple.V();
                }
                if (DEBUG) {
                    Console.printTache("OUT:" + name);
                }
            }
            // Null when no request was queued.
            return couple;
        }

        /**
         * Méthode permettant de positionner l'état en erreur après un dépassement de délai ou une interruption,
         *  puis de recharger le service de threads.
         *
         * @param e
         */
        public void endCallable(Throwable e, boolean isTimeOut) {
            ExceptionMelmevan timeOutExc = null;

            // The callable had not yet taken a request when the wait ended, so no caller can be
            // released here; only a log line is written.
            if (couple == null) {
                writeLogExecute(DELAI_ATTENTE_DEPASSE + FILE_VIDE);
                return;
            }
            if (isTimeOut) {
                if (executeCallBack != null) {
                    try {
                        executeCallBack.internalStop();
                    } catch (ExceptionMelmevan e1) {
                        timeOutExc = e1;
                        e1.printStackTrace();
                    }
                }
                // The cause is picked in this order: an exception already stored on the couple,
                // then a failure of internalStop, then the TimeoutException itself.
                timeOutExc = new TimeOutException(DELAI_ATTENTE_DEPASSE, couple.getException() != null ? couple.getException()
                        : timeOutExc == null ? e : timeOutExc, 1);
            } else {
                timeOutExc = new OperationNonPermise(e);
            }
            // The pool is shut down before reload() swaps in a new one: one second for a normal
            // stop, then shutdownNow and up to one more second, so about two seconds at most. The
            // caller holds this service's monitor through executeWait, which doShutdown takes
            // again on the same thread.
            doShutdown(service.getExecutor(), 1000);

            writeLogExecute(couple.getSource(), timeOutExc);
            couple.setException(timeOutExc);

            // Queued couples stay in queuehigh and queuelow, because the pool only holds
            // references to this service; the new pool gets one run for each of them.
            reload();
            int pending;
            synchronized (sync) {
                pending = queuehigh.size() + queuelow.size();
            }
            for (int i = 0; i < pending; i++) {
                executor.execute(PrioriteExecutorService.this);
            }
            // Releases a caller blocked in P() on this couple with the timeout or interruption
            // error, even if the task never finishes.
            couple.V();
        }
    }
}
