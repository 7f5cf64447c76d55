/*
 * Parses XML from a string and from a stream and finds the first element an XPath selects, or null
 * if none matches. The second test swaps System.out for a buffer to capture what the parser's
 * error handling prints.
 */
package gl.xml;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

public class XmlHelperTest
{
  private static final String DATA = "<data><user><name atr='1'>jane</name><surname atr='2'>doe</surname></user></data>";

  @Test
  public void parsesAndFindsANodeByXpath() throws Exception
  {
    XmlHelper helper = new XmlHelper();
    Document doc = helper.validateXmlData( DATA, false);
    Element surname = helper.xpath( doc, "/data/user/surname");
    assertEquals( "doe", surname.getTextContent());
    assertEquals( "2", surname.getAttribute( "atr"));
    assertNull( helper.xpath( doc, "//nothing"));
    // Non-ASCII text must survive parsing. A relative path such as city is expected to resolve
    // from the root element, as user/name does below.
    assertEquals( "Zürich", helper.xpath( helper.validateXmlData( "<data><city>Zürich</city></data>", false), "city").getTextContent());

    Document fromStream = helper.validateXmlDataFromStream( new ByteArrayInputStream( DATA.getBytes()));
    assertEquals( "jane", helper.xpath( fromStream, "user/name").getTextContent());
  }

  @Test
  public void malformedDocumentLogsItsErrorAndThrows() throws Exception
  {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Autoflush is on, so everything printed reaches the buffer before it is read.
    System.setOut( new PrintStream( printed, true));
    try
    {
      new XmlHelper().validateXmlDataFromStream( new ByteArrayInputStream( "<data>\n<user></data>".getBytes()), false);
      fail( "a malformed document must throw");
    }
    catch( SAXParseException e)
    {
      assertEquals( 2, e.getLineNumber());
    }
    finally
    {
      // Restored before the assertions, so their failure output goes to the real console.
      System.setOut( out);
    }
    assertTrue( printed.toString(), printed.toString().contains( "fatal:"));
    assertTrue( printed.toString(), printed.toString().contains( "at line:2"));
  }
}
