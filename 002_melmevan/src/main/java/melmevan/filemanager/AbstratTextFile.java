package melmevan.filemanager;

import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ReadException;
import melmevan.filemanager.adapter.Accesseur;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * fichier texte abstrait.
 * 
 * 
 */
public abstract class AbstratTextFile implements AbstractFile
{
	/**
	 * Constructeur par défaut.
	 * 
	 * @param accesseur Accesseur du fichier
	 * @param typeFile Type de fichier
	 */
	public AbstratTextFile(Accesseur accesseur, TypeFile typeFile)
	{
		super();
		this.accesseur = accesseur;
		// A read-only accessor makes the file start non-modifiable; subclasses can change this
		// later through setModifiable.
		this.modifiable = !accesseur.readonly();
		this.typeFile = typeFile;
	}

	/** Accesseur du fichier. */
	protected Accesseur	accesseur	= null;

	/** Vrai si le fichier est modifiable. */
	boolean				modifiable	= true;

	/** Type du fichier. */
	protected TypeFile	typeFile	= null;

	/**
	 * Extraction de lignes du fichier.
	 * 
	 * @return Liste de lignes du fichier
	 * @throws ReadException Exception levée au cours de la lecture
	 */
	public ArrayList<String> extractLineInFile() throws ReadException
	{
		ArrayList<String> lines = new ArrayList<String>();
		String line = "";
		BufferedReader in = null;
		try
		{
			in = new BufferedReader(new InputStreamReader(this.accesseur.getInputStream()));
			// No charset is given, so bytes are decoded with the platform default charset.
			// readLine drops the line terminators.
			while ((line = in.readLine()) != null)
			{
				lines.add(line);
			}
			return lines;
		}
		catch (IOException e)
		{
			// If getInputStream itself fails, in stays null and the finally block has nothing to
			// close.
			throw new ReadException("Lecture Fichier Texte: " + this.accesseur.getName(), e, this.typeFile);
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
			}
			catch (IOException e)
			{
				// A failure while closing is only logged, so it never replaces the lines already
				// returned or the ReadException already thrown.
				ExceptionMelmevan.ignore(e, "fermeture en lecture");
			}
		}
	}

	/**
	 * Renvoie l'accesseur du fichier.
	 * 
	 * @return Accesseur du fichier
	 */
	public Accesseur getAccesseur()
	{
		return this.accesseur;
	}

	public boolean isModifiable()
	{
		return this.modifiable;
	}

	/**
	 * Ouvre un flux sortant.
	 * 
	 * @return Flux sortant
	 * @throws IOException Exception lors de l'ouverture du flux
	 * @throws ExceptionMelmevan Exception lors de l'ouverture du flux
	 */
	protected OutputStream openOutputStream() throws IOException, ExceptionMelmevan
	{
		return this.accesseur.getOutputStream();
	}

	/**
	 * Modifie le mode modifiable de l'objet.
	 * 
	 * @param modifiable Mode modifiable
	 */
	protected void setModifiable(boolean modifiable)
	{
		this.modifiable = modifiable;
	}


	/**
	 * Subclasses define what the file content binds to.
	 */
	public abstract Object getData() throws ExceptionMelmevan, IllegalAccessException;

	
	/** stratégie d'utilisation en cas d'erreur de binding. **/
	protected ErrorBindingStrategy strategy;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public ErrorBindingStrategy getStrategy()
	{
		return strategy;
	}


	/**
	 * Modifie la stratégie d'utilisation en cas d'erreur de binding.
	 * 
	 * @param strategy Stratégie
	 */
	public void setStrategy(ErrorBindingStrategy strategy)
	{
		this.strategy = strategy;
	}

	/**
	 * Renvoie les exceptions de binding enregistrées.
	 * 
	 * @return Liste vide
	 */
	public List<Exception> getBindingException() 
	{
		// The base class records no binding errors. Subclasses that collect them override this.
		return Collections.emptyList();
	}


}
