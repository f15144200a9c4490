package melmevan.update.core;

import melmevan.filemanager.adapter.Directory;
import melmevan.update.exception.CopyException;

import java.io.File;
import java.util.List;

/**
 * Echange des mises a jour avec le lecteur. updateDir est le dossier des mises a jour du lecteur.
 */
public interface ICopyDistant {

	/**
	 * Publie pour le lecteur les fichiers files de la mise a jour id.
	 */
	void sendUpdate(String id, Directory updateDir, List<File> files) throws CopyException;

	/**
	 * Recoit dans updateDir les mises a jour publiees depuis la derniere recue ; leurs id sont
	 * ajoutes a lstid.
	 */
	void recvUpdate(Directory updateDir, List<String> lstid) throws CopyException;

	/**
	 * Marque (redo) ou demarque la mise a jour id comme restant a installer.
	 */
	void markRedo(Directory updateDir, String id, boolean redo) throws CopyException;

	/**
	 * Ajoute a lstitem les mises a jour restant a installer.
	 */
	void getRedos(Directory updateDir, List<String> lstitem) throws CopyException;
}
