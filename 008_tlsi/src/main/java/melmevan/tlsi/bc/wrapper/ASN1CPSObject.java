/*
 * Stores the fields of one DER sequence from a CPS card as octet strings, each paired with an
 * integer tag, and decodes them to text on demand. Values are appended through add in arrival
 * order. decodeValue picks one of three decoders from the descriptor's DECODE_TYPE, and each
 * decoder finds its value by tag through getDERString. toString and displayValues share the header
 * built by displayEntete.
 */
package melmevan.tlsi.bc.wrapper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.DEROctetString;

/**
 * Object CPS avec des champs en ASN DER
 */
public class ASN1CPSObject {
	/**
	 * Latin-1 maps each byte to one character, so any octets decode.
	 */
	public static final String CHARSET = "ISO-8859-1";
	List<DEROctetString> derValues;
	int seqtag;
	int[] tags;
	String label;

	public enum DECODE_TYPE {
		HEXA_BYTE_STRING, HEXA_INTEGER, NUMERIC
	};


	public ASN1CPSObject(int seqtag, int size){
		this.seqtag = seqtag;
		derValues = new ArrayList<DEROctetString>(size);
		tags = new int[size];
	}

	/**
	 * The current list size is the slot index in tags, so a call beyond the constructor size
	 * throws ArrayIndexOutOfBoundsException before the list changes.
	 */
	public void add(int tag, DEROctetString derString) {
		tags[derValues.size()] = tag;
		derValues.add(derString);
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getSeqTag(){
		return seqtag;
	}

	public int getSize(){
		return derValues.size();
	}

	/**
	 * Reads the octets as Latin-1 text and drops a leading '#', so 0x41 0x42 gives "AB"; an absent
	 * tag gives "".
	 */
	private String decodeAsStringValue(int tagNo){
		String value = "";
		DEROctetString deroctst = getDERString(tagNo);
		if (deroctst != null){
			try {
				value = new String(deroctst.getOctets(),CHARSET);
				if (value.startsWith("#")){
					value = value.substring(1);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return value;
	}


	/**
	 * DEROctetString.toString gives '#' plus the hex of the octets, so 0x01 0x02 returns "0102" as
	 * text.
	 */
	private String decodeAsNumericValue(int tagNo){
		String value = "";
		DEROctetString deroctst = getDERString(tagNo);
		if (deroctst != null){
			//cas d'un numérique presenté comme une chaine avec # : exemple la version
			value = deroctst.toString();
			if (value.startsWith("#")){
				value = value.substring(1);
			}
		}
		return value;
	}


	/**
	 * Parses that hex in base 16, so "#0A" gives "10"; empty octets or values above 0x7FFFFFFF
	 * throw NumberFormatException.
	 */
	private String decodeAsIntegerValue(int tagNo){
		String value = "";
		DEROctetString deroctst = getDERString(tagNo);
		if (deroctst != null){
			String vhexa = deroctst.toString();
			if (vhexa.startsWith("#")){
				vhexa = vhexa.substring(1);
			}
			int intValue = Integer.parseInt(vhexa, 16);
			value = String.valueOf(intValue);
		}
		return value;
	}


	public String decodeValue(IDecodeASNString iValue){
		switch(iValue.getType()){
		case HEXA_BYTE_STRING:
			return decodeAsStringValue(iValue.getTagNo());
		case HEXA_INTEGER:
			return decodeAsIntegerValue(iValue.getTagNo());
		case NUMERIC:
			return decodeAsNumericValue(iValue.getTagNo());
		default:
			return "";
		}
	}


	/**
	 * The first matching tag wins, so any later duplicates are never read; null means the tag is
	 * absent.
	 */
	private DEROctetString getDERString(int searchtag){
		for(int n=0; n<derValues.size(); n++){
			if ( tags[n] == searchtag){
				return derValues.get(n);
			}
		}
		return null;
	}




	public String toString(){
		StringBuilder strb = new StringBuilder();
		displayEntete(strb);
		for(int n=0; n<derValues.size(); n++){
			strb.append( " tag="+ tags[n]+","); 
			strb.append( " value="+ derValues.get(n).toString()+"\n"); 
		}
		return strb.toString();
	}
	private void displayEntete(StringBuilder strb){
		strb.append("****CPSObject*****\n");
		strb.append("label="+label+"\n");
		strb.append("size="+getSize()+"\n");
		strb.append("tagSequence="+seqtag+"\n");
	}



	/**
	 * Lists the caller's descriptors, not the stored values: unlisted tags are skipped and missing
	 * ones are marked absent.
	 */
	public String displayValues(IDecodeASNString[] iPossibleTags){
		StringBuilder strb = new StringBuilder();
		displayEntete(strb);
		for (IDecodeASNString iTagValueName: iPossibleTags){
			DEROctetString strDERValue = getDERString(iTagValueName.getTagNo());
			if (strDERValue == null){
				strb.append(iTagValueName.getTagLibelle()+": absent ");
				strb.append( " ("+iTagValueName.getTagNo()+")");
				strb.append("\n");
			}
			else {
				strb.append(iTagValueName.getTagLibelle()+"=");
				strb.append( decodeValue(iTagValueName));
				strb.append( " ("+iTagValueName.getTagNo());
				strb.append( ", "+strDERValue.toString()+")");
				strb.append("\n");
			}
		}
		strb.append("\n");
		return strb.toString();
	}


	public static interface ITagNo{
		public int getTagNo();
	}

	public static interface IDecodeASNString{
		public int getTagNo();
		public String getTagLibelle();
		public DECODE_TYPE getType();
	}
}
