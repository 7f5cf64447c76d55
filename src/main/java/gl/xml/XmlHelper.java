/*
 * Parses XML from a stream or a string into a DOM Document with a validating parser set to W3C XML
 * Schema and external entity resolution turned off, and evaluates XPath queries on the result. A
 * single MyErrorHandler, built in the constructor around a StringBuilder, receives every warning,
 * error and fatal error from each parse, printing it to standard output and appending it to that
 * builder. The test method and main read a local metadata file, parse it without namespace
 * handling and print the text of its gml:posList elements.
 */
package gl.xml;

import gl.utilities.Util;

import java.awt.EventQueue;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.BasicConfigurator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XmlHelper{

/**
 * wantLog only controls the progress messages printed to standard output during parsing; the error
 * handler prints its messages regardless.
 */
private boolean wantLog = false;
private MyErrorHandler errorHandler;
private StringBuilder logBuilder;
private boolean debug=false;

public XmlHelper(){
  logBuilder = new StringBuilder();
  errorHandler = new MyErrorHandler(logBuilder);
}
public void setWantLog(boolean b){
	wantLog = b;
}
private String getLog(){
  return errorHandler.getLog();
}

/**
 * The one-argument form defaults useSchema to true, which turns on namespace awareness.
 */
public Document validateXmlDataFromStream(InputStream in)throws Exception{
  return validateXmlDataFromStream(in, true);
}

public Document validateXmlDataFromStream(InputStream in, boolean useSchema ) throws Exception{
	// DOM parser instance
		DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
		// A new factory is built on every call, so settings never carry over between parses;
		// validation together with the schemaLanguage attribute makes the parser validate against
		// W3C XML Schema instead of a DTD.
		domFactory.setValidating(true);

		// to validate against XMLSchema
		domFactory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage", "http://www.w3.org/2001/XMLSchema");

		// do not resolve external entities
		domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		domFactory.setIgnoringComments(true);
		domFactory.setIgnoringElementContentWhitespace(true);
		// useSchema only toggles namespace awareness; with false, prefixed names such as
		// gml:posList stay plain tag names, which is how test looks them up.
		domFactory.setNamespaceAware(useSchema);

 		// parsers and document pointer
		DocumentBuilder builder = domFactory.newDocumentBuilder();

		logBuilder=new StringBuilder();
		// Because the handler methods never throw, warnings and validation errors are only
		// recorded and parsing goes on, so the caller can get a Document even when validation
		// reported problems.
		builder.setErrorHandler(errorHandler);
		if(wantLog)System.out.println("DocumentBuilder created");

		Document tmpDoc=builder.parse(in);
		if(wantLog)System.out.println("document created");
	return tmpDoc;

}


public Document validateXmlData(String data) throws Exception{
  return validateXmlData(data, true);
}
/** the argument is used to indicate programmaticaly that schema is used. */
public Document validateXmlData(String data, boolean useSchema) throws Exception{
	// DOM parser instance
		DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
		domFactory.setValidating(true);

		// to validate against XMLSchema
		domFactory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage", "http://www.w3.org/2001/XMLSchema");

		// do not resolve external entities
		domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		domFactory.setIgnoringComments(true);
		domFactory.setIgnoringElementContentWhitespace(true);
		domFactory.setNamespaceAware(useSchema);

 		// parsers and document pointer
		DocumentBuilder builder = domFactory.newDocumentBuilder();

		logBuilder=new StringBuilder();
		builder.setErrorHandler(errorHandler);
		System.out.println("DocumentBuilder created");

		// The string is wrapped in a StringReader so the parser reads characters directly, with no
		// byte decoding step.
		Document tmpDoc=builder.parse(new InputSource(new StringReader(data)));
		if(wantLog)System.out.println("document created");
	return tmpDoc;

}

/** derived class of the ErrorHandler. It is used to implement the errorprint operation to print error information*/
protected class MyErrorHandler implements ErrorHandler{
  private StringBuilder stringBuilder;
  public MyErrorHandler(StringBuilder b){
	 stringBuilder = b;
  }
  /**
   * Messages are appended, with no size limit, to the builder passed to the constructor.
   */
  private final void log(String m){
    stringBuilder.append(m);
  }
  private final String getLog(){
    return stringBuilder.toString();
  }

  public void warning(SAXParseException exception) throws SAXException{
	System.out.println( "warning:"+exception.getMessage()+"; at line:"+exception.getLineNumber()+"  column:"+exception.getColumnNumber() );
    log(" document builder warning:"+exception.getMessage()+"; at line:"+exception.getLineNumber()+"  column:"+exception.getColumnNumber()+"\n");
  }

  public void error(SAXParseException exception) throws SAXException{
	System.out.println( "error:"+exception.getMessage()+"; at line:"+exception.getLineNumber()+"  column:"+exception.getColumnNumber() );
    log(" document builder error:"+exception.getMessage()+"; at line:"+exception.getLineNumber()+"  column:"+exception.getColumnNumber()+"\n");

  }

  public void fatalError(SAXParseException exception) throws SAXException{
	System.out.println( "fatal:"+exception.getMessage()+"; at line:"+exception.getLineNumber()+"  column:"+exception.getColumnNumber() );
    log(" document builder fatal:"+exception.getMessage()+"; at line:"+exception.getLineNumber()+"  column:"+exception.getColumnNumber()+"\n");
  }
}

/**
 * The query is evaluated with the document's root element as the context node, so relative paths
 * start there. No match gives null; a match that is not an element, such as an attribute or text
 * node, makes the cast throw ClassCastException.
 */
public org.w3c.dom.Element xpath(Document doc, String xpathQuery) throws XPathExpressionException{
  XPathFactory factory = XPathFactory.newInstance();
  XPath xPath = factory.newXPath();
  return (org.w3c.dom.Element) xPath.evaluate(xpathQuery, doc.getDocumentElement(), XPathConstants.NODE);
}

public void test(){
	try{
	  String data = "<data><user><name atr='1'>jane</name><surname atr='2'>doe</surname></user></data>";
	  String path = "C:\\Users\\jdoe\\Shared\\LITE\\spaceOut\\SP1_OPER_HRV__X__1A_19970514T100045_19970514T100054_000312_0075_0259.MD.XML";
	  byte[] bdata = Util.readFile(path);
	  System.out.println(" xml data:"+new String(bdata));

		Document doc = validateXmlData(new String(bdata), false);
		System.out.println("document:"+doc);
		// Lookup by the prefixed tag name works here because the document was parsed with
		// namespace awareness off.
		NodeList listOfPersons = doc.getElementsByTagName("gml:posList");
		System.out.println("number of node found:"+listOfPersons.getLength() );

		for(int s=0; s<listOfPersons.getLength() ; s++){
			Node aNode = listOfPersons.item(s);
      System.out.println( " node content:"+aNode.getTextContent());
		}

	}catch(Exception e){
	  e.printStackTrace();
	  }

}

/** test*/
  public static void main(String[] args) {
	BasicConfigurator.configure();
    // test runs later on the AWT event dispatch thread, after log4j gets a basic console
    // configuration.
    java.awt.EventQueue.invokeLater(new Runnable() {
      @Override
	  public void run() {
        new XmlHelper().test();
      }
    });

  }

}
