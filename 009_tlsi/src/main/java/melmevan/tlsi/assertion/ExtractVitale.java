package melmevan.tlsi.assertion;

import melmevan.tlsi.formater.FormaterDateLunaire;
import melmevan.tlsi.formater.MapFormaterID;
import melmevan.tlsi.parse.NodeUtil;
import melmevan.util.GroupData;
import melmevan.util.ListGroupData;
import melmevan.util.StringUtils;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds Vitale card data taken either from read groups (list constructor) or from an existing
 * assertion (extractElements), and writes it back into an assertion template.
 */
public class ExtractVitale {
	ExtractCPS extractCPS;
	String typeCarte;

	String numSerie;
	String nirAssu;
	String nirBene;
	String cleNirAssu;
	String cleNirBene;
	String dateNai;
	String rang;

	GroupData gdassu;
	GroupData gdbene;

	/**
	 * Instantiates a new extract vitale.
	 * 
	 * @param extractCPS the extract cps
	 */
	public ExtractVitale(ExtractCPS extractCPS) {
		this.extractCPS = extractCPS;
	}

	/**
	 * Instantiates a new extract vitale.
	 * 
	 * @param extractCPS the extract cps
	 * @param lst        the lst
	 */
	public ExtractVitale(ExtractCPS extractCPS, ListGroupData lst) {
		this.extractCPS = extractCPS;
		if (lst != null)
			for (GroupData gd : lst) {
				// gdassu ends as the last group 101 seen before the first group 104; the break
				// means later groups are never looked at.
				if (gd.getGroup() == 101) {
					gdassu = gd;
				} else if (gd.getGroup() == 104) {
					gdbene = gd;
					break;
				}
			}
		// Runs even when lst is null; extract returns at once in that case.
		extract(lst);
	}

	public void setContexteAssertion(ContexteAssertion ctxAssertion) {

	}

	/**
	 * Extract.
	 * 
	 * @param lst the lst
	 */
	private void extract(ListGroupData lst) {
		if (lst == null)
			return;
		// Order matters: a later group 40 overwrites the group 101 fields, and the first group 104
		// or 40 stops the scan.
		for (GroupData gd : lst) {
			if (gd.getGroup() == 101) {
				setTypeCarte(gd.getValue(0));
				setNumSerie(gd.getValue(1));
				setNirAssu(gd.getValue(7));
				setCleNirAssu(gd.getValue(8));

			} else if (gd.getGroup() == 104) {
				setNirBene(gd.getValue(8));
				setCleNirBene(gd.getValue(9));
				setDateNai(gd.getValue(11));
				setRang(gd.getValue(12));
				break;
			} else if (gd.getGroup() == 40) {
				setTypeCarte(gd.getValue(0));
				setNumSerie(gd.getValue(1));
				setNirAssu(gd.getValue(3));
				setCleNirAssu(gd.getValue(4));
				break;
			}

		}
	}

	/**
	 * Sets the cps.
	 * 
	 * @param extractCPS the new cps
	 */
	public void setCPS(ExtractCPS extractCPS) {
		this.extractCPS = extractCPS;
	}

	/**
	 * Gets the type carte.
	 * 
	 * @return the type carte
	 */
	public String getTypeCarte() {
		return typeCarte;
	}

	/**
	 * Sets the type carte.
	 * 
	 * @param typeCarte the new type carte
	 */
	public void setTypeCarte(String typeCarte) {
		this.typeCarte = typeCarte;
	}

	/**
	 * Gets the num serie.
	 * 
	 * @return the num serie
	 */
	public String getNumSerie() {
		return numSerie;
	}

	/**
	 * Sets the num serie.
	 * 
	 * @param numSerie the new num serie
	 */
	public void setNumSerie(String numSerie) {

		// Padded on the left with '0' to 12 characters, e.g. "12345" becomes "000000012345".
		this.numSerie = StringUtils.lpad(numSerie, 12, "0");
	}

	/**
	 * Gets the nir assu.
	 * 
	 * @return the nir assu
	 */
	public String getNirAssu() {
		return nirAssu;
	}

	/**
	 * Sets the nir assu.
	 * 
	 * @param nir the new nir assu
	 */
	public void setNirAssu(String nir) {
		this.nirAssu = nir;
	}

	/**
	 * Gets the nir bene.
	 * 
	 * @return the nir bene
	 */
	public String getNirBene() {
		return nirBene;
	}

	public String getNirBeneAssu() {
		// The beneficiary NIR wins; the insured NIR is used only when the beneficiary one is null
		// or empty.
		return StringUtils.isEmpty(getNirBene()) ? getNirAssu() : getNirBene();
	}

	/**
	 * Sets the nir bene.
	 * 
	 * @param nir the new nir bene
	 */
	public void setNirBene(String nir) {
		this.nirBene = nir;
	}

	/**
	 * Sets the cle nir assu.
	 * 
	 * @param cleNirAssu the new cle nir assu
	 */
	public void setCleNirAssu(String cleNirAssu) {
		this.cleNirAssu = cleNirAssu;
	}

	/**
	 * Sets the cle nir bene.
	 * 
	 * @param cleNirBene the new cle nir bene
	 */
	public void setCleNirBene(String cleNirBene) {
		this.cleNirBene = cleNirBene;
	}

	/**
	 * Gets the cle nir assu.
	 * 
	 * @return the cle nir assu
	 */
	public String getCleNirAssu() {
		return cleNirAssu;
	}

	/**
	 * Gets the cle nir bene.
	 * 
	 * @return the cle nir bene
	 */
	public String getCleNirBene() {
		return cleNirBene;
	}

	/**
	 * Sets the cle nir.
	 * 
	 * @param cleNir the new cle nir
	 */
	public void setCleNir(String cleNir) {
		this.cleNirBene = cleNir;

	}

	/**
	 * Gets the date nai.
	 * 
	 * @return the date nai
	 */
	public String getDateNai() {
		return dateNai;
	}

	/**
	 * Sets the date nai.
	 * 
	 * @param dateNai the new date nai
	 */
	public void setDateNai(String dateNai) {
		this.dateNai = dateNai;
	}

	/**
	 * Gets the rang.
	 * 
	 * @return the rang
	 */
	public String getRang() {
		return rang;
	}

	/**
	 * Sets the rang.
	 * 
	 * @param rang the new rang
	 */
	public void setRang(String rang) {
		this.rang = rang;
	}

	/**
	 * Replace elements.
	 * 
	 * @param doc        the doc
	 * @param nodeAssert the node assert
	 * @param map        the map
	 */
	public void replaceElements(Document doc, Node nodeAssert, MapFormaterID map) {
		// Renseigner Issuer
		Node issuerNode = NodeUtil.findChildNode(nodeAssert, "Issuer");
		// Template nodes must already carry a text child; only its value is replaced, and no node
		// is created.
		issuerNode.getFirstChild().setNodeValue(extractCPS.getCn());

		// Renseigner Subject
		Node subjectNode = NodeUtil.findChildNode(nodeAssert, "Subject");
		Node nameIDNode = NodeUtil.findChildNode(subjectNode, "NameID");
		nameIDNode.getFirstChild().setNodeValue(numSerie);

		// Renseigner AttributeStatement
		Node attrStatementNode = NodeUtil.findChildNode(nodeAssert, "AttributeStatement");
		if (attrStatementNode == null)
			return;
		List<Element> lst = NodeUtil.findChildNodeList(attrStatementNode, "Attribute");
		Node attrNode;

		// Taken once before the loops, so the removal at the end depends only on the beneficiary
		// NIR.
		boolean isNirBene = !StringUtils.isEmpty(getNirBene());
		for (Element elemAttr : lst) {
			Node attrName = NodeUtil.findNodeAttribute(elemAttr, "Name");
			if ("NIR".equals(attrName.getNodeValue())) {
				attrNode = NodeUtil.findChildNode(elemAttr, "AttributeValue");
				attrNode.getFirstChild().setNodeValue(getNirBeneAssu());
			}
		}
		Node nodeDn = null;
		Node nodeRang = null;
		// Converted once; every DateNai attribute gets the same value.
		String dateNaissLunaire = new FormaterDateLunaire().conversionToString(dateNai);
		// Recherche des attributs (nai et rang)
		for (Element elemAttr : lst) {
			Node attrName = NodeUtil.findNodeAttribute(elemAttr, "Name");
			if ("DateNai".equals(attrName.getNodeValue())) {
				attrNode = NodeUtil.findChildNode(elemAttr, "AttributeValue");
				attrNode.getFirstChild().setNodeValue(dateNaissLunaire);
				nodeDn = elemAttr;
			} else if ("Rang".equals(attrName.getNodeValue())) {
				attrNode = NodeUtil.findChildNode(elemAttr, "AttributeValue");
				attrNode.getFirstChild().setNodeValue(getRang());
				nodeRang = elemAttr;
			}
		}
		// With a beneficiary NIR, the DateNai and Rang attributes leave the document;
		// extractElements relies on their absence to read the NIR back as the beneficiary's.
		if (isNirBene) {
			NodeUtil.removeNodeAndTrailingWhitespace(nodeDn);
			NodeUtil.removeNodeAndTrailingWhitespace(nodeRang);
		}
	}

	/**
	 * Extract elements.
	 * 
	 * @param doc        the doc
	 * @param nodeAssert the node assert
	 * @param map        the map
	 */
	public void extractElements(Document doc, Node nodeAssert, MapFormaterID map) {

		// Renseigner Subject
		Node subjectNode = NodeUtil.findChildNode(nodeAssert, "Subject");
		Node nameIDNode = NodeUtil.findChildNode(subjectNode, "NameID");
		// Read as stored, without the padding that setNumSerie applies.
		numSerie = nameIDNode.getFirstChild().getNodeValue();

		// Renseigner AttributeStatement
		Node attrStatementNode = NodeUtil.findChildNode(nodeAssert, "AttributeStatement");
		if (attrStatementNode == null)
			return;
		List<Element> lst = NodeUtil.findChildNodeList(attrStatementNode, "Attribute");
		// Recherche des attributs (nir, nai et rang)
		String nir = "";
		for (Element elemAttr : lst) {
			Node attrName = NodeUtil.findNodeAttribute(elemAttr, "Name");
			if ("NIR".equals(attrName.getNodeValue())) {
				Node attrNode = NodeUtil.findChildNode(elemAttr, "AttributeValue");
				nir = attrNode.getFirstChild().getNodeValue();
			}
		}
		for (Element elemAttr : lst) {
			Node attrName = NodeUtil.findNodeAttribute(elemAttr, "Name");
			if ("DateNai".equals(attrName.getNodeValue())) {
				Node attrNode = NodeUtil.findChildNode(elemAttr, "AttributeValue");
				// Kept as written in the assertion, i.e. in the FormaterDateLunaire form, not
				// converted back.
				dateNai = attrNode.getFirstChild().getNodeValue();
			} else if ("Rang".equals(attrName.getNodeValue())) {
				Node attrNode = NodeUtil.findChildNode(elemAttr, "AttributeValue");
				rang = attrNode.getFirstChild().getNodeValue();
			}
		}
		// Mirror of replaceElements: no DateNai and no Rang means the NIR was the beneficiary's,
		// otherwise the insured's.
		if (StringUtils.isEmpty(dateNai) && StringUtils.isEmpty(rang)) {
			nirBene = nir;
		} else
			nirAssu = nir;
	}

	public boolean relireCarte() {
		// True when neither the beneficiary nor the insured NIR is set.
		return StringUtils.isEmpty(getNirBeneAssu());
	}

	public String getNameID() {
		return StringUtils.notNull(getNumSerie());

	}
}
