/*
 * Declares the operations of a reader server: access to the underlying Server and to its IniFile
 * of ModSSVINI settings, plus start, stop and restart calls, each with the checked exceptions it
 * may throw.
 */
package melmevan.lecteur.ui.core;

import melmevan.core.launch.ILaunchMessage;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.FatalException;
import melmevan.filemanager.ini.IniFile;
import melmevan.lecteur.config.ModSSVINI;
import melmevan.net.server.Server;

import java.io.IOException;

public interface ILecteurServer {

	Server getServer();

	void startServer() throws FatalException;

	void stopServer() throws IOException;

	void reStart() throws ExceptionMelmevan, IOException;

	void restartFile(ILaunchMessage.EXIT_LEVEL level);

	IniFile<ModSSVINI> getIni();

}
