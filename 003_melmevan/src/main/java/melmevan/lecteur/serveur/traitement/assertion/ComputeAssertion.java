/*
 * Handles the ASSERTIONPS command. It reads the reader number, PIN, client service/version and
 * action from the received fields, and gets the per-reader AssertionPSFactory from MapAssertion.
 * It then picks a CPS extract: the cached one, one built from the request, or one rebuilt after
 * reading the card through ComputePS. The factory writes the assertion into the reply. Any
 * ExceptionMelmevan is logged and sent back as an error segment, and the tooltip is cleared on
 * every exit.
 */
package melmevan.lecteur.serveur.traitement.assertion;

import melmevan.SSVFunction.SSVDataBlockSeq;
import melmevan.SSVFunction.SSVDataGroupReader;
import melmevan.communication.protocole.FieldSegment;
import melmevan.exception.ExceptionMelmevan;
import melmevan.lecteur.assertion.create.AssertionPSFactory;
import melmevan.lecteur.assertion.create.LecteurAssertionManager;
import melmevan.lecteur.config.GalssManager;
import melmevan.lecteur.config.ParamLecteur;
import melmevan.lecteur.serveur.Core;
import melmevan.lecteur.serveur.traitement.Compute;
import melmevan.lecteur.serveur.traitement.ComputePS;
import melmevan.lecteur.serveur.traitement.ServerCore;
import melmevan.tlsi.assertion.ContexteAssertion;
import melmevan.tlsi.assertion.ExtractCPS;
import melmevan.tlsi.assertion.ExtractVitale;
import melmevan.util.ByteArray;
import melmevan.util.ListGroupData;
import melmevan.util.SSVUtil;

import java.util.ArrayList;
import java.util.List;

public class ComputeAssertion extends Compute{

	@Override
	public FieldSegment[] getFieldSegments()
	{
		FieldSegment ruf = new FieldSegment("RUF",false);
		// The position in this array is the field index read below: 1 reader, 2 PIN, 3
		// service/version, 4 action.
		return new FieldSegment[] { 
				FieldSegment.COMMAND,
				FieldSegment.LECTEUR,
				FieldSegment.CODEPIN,
				FieldSegment.ASSERTION_SERVICE,
				FieldSegment.ASSERTION_ACTION,
				ruf
		};
	}

	@Override
	protected int internalTraitement(ArrayList<ByteArray> lstSend) throws ExceptionMelmevan {
		try{
			List<ByteArray> l= lstReceve.subList(1, lstReceve.size());  // on ne prend pas en compte le commande
			ListGroupData x = new SSVUtil().conversion(l);
			printGroupDataIn(x);
			boolean flag = false;
			ParamLecteur p = null;
			int lecteur = getLecteur2(1);
			String codePS = getCodePS(2);
			p = new ParamLecteur(lecteur, codePS );
			String service_versionClient = getArgument(3);
            // parametre action
            String action = getArgument(4); 
            // registerVersionClient yields the context whose service name is passed to the factory
            // and later attached to the chosen extract.
            ContexteAssertion ctxAssertion =	LecteurAssertionManager.getInstance().registerVersionClient(service_versionClient);
			String service =  ctxAssertion.getService().toString() ;
			service.equals("TEST");
			String nomRessourcePS = GalssManager.getInstance().getPSName(p.getLecteur());
			AssertionPSFactory genPS =MapAssertion.getInstance().getPSFactory(p.getLecteur());
			ExtractCPS oldCPS = genPS.getExtractCPS();
			// The extract is first built from the request data. It is replaced by the cached one
			// when no PIN was sent or the action is "U", provided a cached extract exists and does
			// not ask to be re-read.
			ExtractCPS extractCPS = genPS.createExtractCPS(x);
			// On conserve l'Objet oldCPS
			if(	(p.getCodepin().isEmpty() || "U".equals(action) )&&
				oldCPS != null && 
				oldCPS.relireCPS() == false){
				extractCPS = oldCPS;
			}
			boolean hasError = false;
			// On relit la PS si le CPS doit etre relu
			if(extractCPS.relireCPS() && !p.getCodepin().isEmpty()) {
				// Reached only when the chosen extract asks for a re-read and a PIN is present.
				// The factory's extract is deleted, the card is read with the request's reader and
				// PIN, and a new extract is built from the card data.
				genPS.deleteExtractCPS();
				ComputePS computePS = new ComputePS();
				ArrayList<ByteArray> cartePS = new ArrayList<ByteArray>();
				try{
					computePS.lirePS(cartePS, flag, p);
					ListGroupData lstCarte = new SSVUtil().conversion(cartePS);
					extractCPS = genPS.createExtractCPS(lstCarte);
				}catch(ExceptionMelmevan e){
					ServerCore.logfile.add(e.createLogInfo());
					ByteArray ba=e.createLogInfo().writeRemoteLog();
					lstSend.add(ba);
					// Il faut sortir en cas d'erreur (On cree une exception ???)
					hasError = true;
				}
			}
			// A failed card read has already put its error segment in the reply, so no assertion
			// is created, yet 0 is still returned.
			if(!hasError){
				extractCPS.setContexteAssertion(ctxAssertion);
				genPS.createAssertion(action, service, extractCPS,nomRessourcePS,p.getCodepin(), lstSend);
			}
		}
		catch (ExceptionMelmevan e)
		{
			ServerCore.logfile.add(e.createLogInfo());
			ByteArray ba=e.createLogInfo().writeRemoteLog();
			lstSend.add(ba);
			return 0;
		}finally{
			Core.iMessage.showBallonTooltips("");
		}
		return 0;
	}

	/**
	 * Fills v from the SSV groups in order. Group 101 sets card type, serial, NIR and key from
	 * fields 0, 1, 7 and 8, and the scan continues. Group 104 sets the beneficiary fields from 8,
	 * 9, 11 and 12, and the scan stops. Group 40 sets type, serial, NIR and key from fields 0, 1,
	 * 3 and 4, and the scan stops.
	 */
	@Deprecated
	public void extract(ExtractVitale v, byte[] rawDataVitale) throws ExceptionMelmevan {
		//  initialisation du bloc data
		SSVDataBlockSeq  blockSeq = new SSVDataBlockSeq();
		blockSeq.attach(rawDataVitale);
		// recuperation de la taille du bloc data
		int TailleDonnees = rawDataVitale.length;
		List<SSVDataGroupReader> x = SSVDataGroupReader.readGroupSeq(blockSeq, TailleDonnees);
		for(SSVDataGroupReader grp : x){
			if(grp.getNumGroup() == 101){
				v.setTypeCarte(grp.getField(0));
				v.setNumSerie(grp.getField(1));
				v.setNirAssu(grp.getField(7));
				v.setCleNirAssu(grp.getField(8));				
			}
			else if(grp.getNumGroup() == 104){
				v.setNirBene(grp.getField(8));
				v.setCleNirBene(grp.getField(9));
				v.setDateNai(grp.getField(11));
				v.setRang(grp.getField(12));
				break;
			}
			else if(grp.getNumGroup() == 40){
				v.setTypeCarte(grp.getField(0));
				v.setNumSerie(grp.getField(1));
				v.setNirAssu(grp.getField(3));
				v.setCleNirAssu(grp.getField(4));				
				break;
			}
		}
	}


}
