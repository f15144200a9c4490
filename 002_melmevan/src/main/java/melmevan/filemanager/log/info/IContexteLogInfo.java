package melmevan.filemanager.log.info;

/**
 * Contexte attaché à un enregistrement de log (LogInfo.setContexte).
 */
public interface IContexteLogInfo
{
}
