/*
 * Lazily created singleton that keeps one AssertionPSFactory and one AssertionVitaleFactory per
 * reader number. The assertion commands therefore find the same factory, with its cached extracts,
 * on each request for that reader.
 */
package melmevan.lecteur.serveur.traitement.assertion;

import melmevan.lecteur.assertion.create.AssertionPSFactory;
import melmevan.lecteur.assertion.create.AssertionVitaleFactory;

import java.util.HashMap;
import java.util.Map;

public class MapAssertion {

	private static MapAssertion INSTANCE = null;

	private static Map<Integer, AssertionPSFactory> mapAssertPS;

	private static Map<Integer, AssertionVitaleFactory> mapAssertVitale;

	public static synchronized MapAssertion getInstance() {
		
		if (INSTANCE == null) 
		{
			INSTANCE = new MapAssertion();
		}
		return INSTANCE;
	}

	private MapAssertion() 
	{
		init();
	}

	private void init() 
	{
		mapAssertPS = new HashMap<Integer, AssertionPSFactory>();
		mapAssertVitale = new HashMap<Integer, AssertionVitaleFactory>();
	}

	/**
	 * The first call for a reader, for example 2, creates and stores a factory; later calls for 2
	 * return that same object.
	 */
	public AssertionPSFactory getPSFactory(int lecteur)
	{
		AssertionPSFactory genPS = mapAssertPS.get(lecteur);
		if (genPS == null) 
		{
			genPS = new AssertionPSFactory();
			mapAssertPS.put(lecteur, genPS);
		}
		return mapAssertPS.get(lecteur);
	}

	public AssertionVitaleFactory getVitaleFactory(int lecteur)
	{
		AssertionVitaleFactory genVita = mapAssertVitale.get(lecteur);
		if (genVita == null) 
		{
			genVita = new AssertionVitaleFactory();
			mapAssertVitale.put(lecteur, genVita);
		}
		return mapAssertVitale.get(lecteur);
	}
	
	
}
