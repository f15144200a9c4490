package melmevan.service;

import melmevan.exception.ExceptionMelmevan;
import melmevan.structure.DefinitionBlocExt;
import melmevan.util.GroupData;

import java.util.List;

/**
 * Definitions des groupes de donnees (blocs) des echanges avec le lecteur.
 */
public interface IDefinitionBlock {

	/**
	 * @return le numero du groupe de nom s, 0 s'il est inconnu
	 */
	int getBlock(String s);

	List<DefinitionBlocExt> lireCSV(int numGroup) throws ExceptionMelmevan;

	GroupData createGroupData(int numGroup) throws ExceptionMelmevan;
}
