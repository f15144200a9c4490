/*
 * Handles ASSERTIONVITA. It reads reader, date, PIN, service/version and action, always builds the
 * CPS extract from the request, and works with a per-reader AssertionVitaleFactory. The cached
 * Vitale extract is reused for action "U" when it needs no re-read; otherwise it may be rebuilt
 * after reading the card with ComputeVitale at the consultation date. The assertion is written to
 * the reply, followed by any raw card segments that were read. Errors become one error segment.
 */
package melmevan.lecteur.serveur.traitement.assertion;

import melmevan.communication.protocole.FieldSegment;
import melmevan.exception.ExceptionMelmevan;
import melmevan.lecteur.assertion.create.AssertionPSFactory;
import melmevan.lecteur.assertion.create.AssertionVitaleFactory;
import melmevan.lecteur.assertion.create.LecteurAssertionManager;
import melmevan.lecteur.config.GalssManager;
import melmevan.lecteur.config.ParamLecteur;
import melmevan.lecteur.serveur.Core;
import melmevan.lecteur.serveur.traitement.Compute;
import melmevan.lecteur.serveur.traitement.ComputeVitale;
import melmevan.lecteur.serveur.traitement.ServerCore;
import melmevan.time.TimeManager;
import melmevan.tlsi.assertion.ContexteAssertion;
import melmevan.tlsi.assertion.ExtractCPS;
import melmevan.tlsi.assertion.ExtractVitale;
import melmevan.util.ByteArray;
import melmevan.util.ListGroupData;
import melmevan.util.SSVUtil;

import java.util.ArrayList;
import java.util.List;

public class ComputeAssertionVitale extends Compute{

	@Override
	public FieldSegment[] getFieldSegments()
	{
		FieldSegment ruf = new FieldSegment("RUF",false);
		// Field indices: 1 reader, 2 date, 3 PIN, 4 service/version, 5 action, 6 reserved.
		return new FieldSegment[] { 
				FieldSegment.COMMAND,
				FieldSegment.LECTEUR,
				FieldSegment.DATE,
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
			String codePS = getCodePS(3);
			p = new ParamLecteur(lecteur, codePS );
			String dateConsultation = getDate(2, TimeManager.FORMAT_DATE);
			String code = getCodePS(3);
			String service_versionClient = getArgument(4);
            // parametre action
            String action = getArgument(5); 
            getArgument(6); // RUF
            ContexteAssertion ctxAssertion =	LecteurAssertionManager.getInstance().registerVersionClient(service_versionClient);
			String service =  ctxAssertion.getService().toString() ;
			String nomRessourcePS = GalssManager.getInstance().getPSName(p.getLecteur());
			AssertionPSFactory genPS =MapAssertion.getInstance().getPSFactory(p.getLecteur());
			ExtractCPS extractCPS = genPS.createExtractCPS(x);
			AssertionVitaleFactory genVitale=MapAssertion.getInstance().getVitaleFactory(p.getLecteur());
			// On conserve l'Objet oldVitale
			ExtractVitale oldVitale = genVitale.getExtractVitale();
			if(oldVitale != null){
				// The cached extract is linked to the CPS extract just built, so a reused extract
				// carries the current CPS data.
				oldVitale.setCPS(extractCPS);
			}
			ExtractVitale extractVitale = genVitale.createExtractVitale(extractCPS, x);
			
			// Reuse applies only to action "U"; any other action keeps the extract built from the
			// request.
			if("U".equals(action) && oldVitale != null && oldVitale.relireCarte() == false){
				extractVitale = oldVitale;
			}
			// s'il faut relire le certificat ==> on le cree
			if(extractCPS.relireCertificat()){
				// When the CPS extract asks for it, the certificate is created with the PIN from
				// field 3, before the Vitale card is read.
				genPS.createCertificat(extractCPS, nomRessourcePS,code);
			}
			ArrayList<ByteArray> carteVitale = new ArrayList<ByteArray>();
			boolean hasError = false;
			if(extractVitale.relireCarte()) {
				ComputeVitale computeVitale = new ComputeVitale();
				try{
					// lireVitale fills carteVitale with the card segments. These are converted to
					// build a new extract and are also kept for the reply.
					computeVitale.lireVitale(carteVitale, flag,dateConsultation,p);
					ListGroupData lstCarte = new SSVUtil().conversion(carteVitale);
					extractVitale = genVitale.createExtractVitale(extractCPS, lstCarte);
				}catch(ExceptionMelmevan e){
					ServerCore.logfile.add(e.createLogInfo());
					ByteArray ba=e.createLogInfo().writeRemoteLog();
					lstSend.add(ba);
					// Il faut sortir en cas d'erreur (On cree une exception ???)
					hasError = true;
				}
			}
			if(!hasError){
				extractVitale.setContexteAssertion(ctxAssertion);
				genVitale.createAssertion(action, service, extractVitale,false, lstSend);
				// The card segments follow the assertion output; this list is empty when the card
				// was not re-read.
				lstSend.addAll(carteVitale);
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
}
