package melmevan.monitor.communication;

import melmevan.communication.LogString;
import melmevan.communication.priorite.PrioriteExecutorService;
import melmevan.exception.ExceptionMelmevan;
import melmevan.structure.SectionClient;
import melmevan.util.ByteArray;

import java.util.ArrayList;

/**
 * Echange d'un message avec le serveur de donnees : les segments envoyes, la reponse recue (null en
 * cas d'echec de l'echange).
 */
public interface ICommunicationMelmevan {

	ArrayList<ByteArray> get(SectionClient sectionclient, LogString... ls) throws ExceptionMelmevan;

	ArrayList<ByteArray> get(SectionClient sectionClient, ArrayList<ByteArray> listsend) throws ExceptionMelmevan;

	/**
	 * Echange place dans la file de priorite p.
	 */
	ArrayList<ByteArray> get(SectionClient sectionclient, PrioriteExecutorService.Priority p, LogString... ls)
			throws ExceptionMelmevan;
}
