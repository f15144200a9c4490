/*
 * Holds media type strings, WILDCARD matching any type; each field is implicitly public static
 * final.
 */
package melmevan.net.http;

public interface IHttpConstante {
	String WILDCARD = "*/*",  
		APPLICATION_XML= "application/xml",
		APPLICATION_FORM_URLENCODED= "application/x-www-form-urlencoded",
		APPLICATION_OCTET_STREAM= "application/octet-stream" ,
		MULTIPART_FORM_DATA= "multipart/form-data" ,
		TEXT_PLAIN= "text/plain",
		TEXT_HTML="text/html";
}
