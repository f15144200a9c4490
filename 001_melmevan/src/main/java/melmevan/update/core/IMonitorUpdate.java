package melmevan.update.core;

import melmevan.core.launch.ILaunchMessage;
import melmevan.exception.ExceptionMelmevan;

/**
 * Source de mises a jour (mail, lecteur) : les recoit et les installe dans installDir.
 */
public interface IMonitorUpdate {

	void setModDir(String moddir) throws ExceptionMelmevan;

	/**
	 * @param restart passage de redemarrage : sans nouvelle reception
	 * @return le niveau de redemarrage demande par les mises a jour installees
	 */
	ILaunchMessage.EXIT_LEVEL recvUpdates(ICopyDistant icopy, String installDir, boolean restart);
}
