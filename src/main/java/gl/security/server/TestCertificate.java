/*
 * Inspects Java key stores from the console. keystoreInfo loads a store and prints its
 * description, entry count and aliases. doImport parses a file of X.509 certificates into an
 * in-memory store. The constructor runs keystoreInfo on a fixed file and prints any exception
 * instead of throwing it, so main only has to construct the object.
 */
package gl.security.server;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;

public class TestCertificate {
  /** Prints the keystore information and the aliases of its entries.
   * An empty default keystore is used when path is null.
   * @param path
   * @param password
   */
  public void keystoreInfo(String path, String password) throws Exception {

    KeyStore trustStore = null;

    if (path == null) {
      // Default keystore
      trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
      trustStore.load(null);
      System.out.println("using default keystore");
    } else {
      System.out.println("using keystore at path:" + path);
      File file = new File(path);
      FileInputStream is = new FileInputStream(file);
      trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
      if (password != null)
        trustStore.load(is, password.toCharArray());
      else {
        // A null password becomes an empty char array rather than being passed through to load.
        char[] emptyPassword = new char[0];
        trustStore.load(is, emptyPassword);
      }
      is.close();

    }
    System.out.println("KeyStore.getInstance info: " + trustStore.toString());
    System.out.println(" entries: " + trustStore.size());
    int n = 0;
    // Aliases are numbered from 0 in the order the enumeration yields them.
    for (Enumeration<String> e = trustStore.aliases(); e.hasMoreElements();) {
    	System.out.println(" entry[" + n + "] alias:" + e.nextElement());
    	n++;
    }
  }

  public void doImport() throws Exception {
  	KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
  	trustStore.load(null);
  	InputStream fis = new FileInputStream(new File("C:/Users/demo/LITE/sentinel_metadata/staging.example.crt"));
  	BufferedInputStream bis = new BufferedInputStream(fis);

  	CertificateFactory cf = CertificateFactory.getInstance("X.509");

  	// Parses certificates one after another from the same stream until no bytes remain.
  	while (bis.available() > 0) {
  	    Certificate cert = cf.generateCertificate(bis);
  	    // The alias suffix is the number of bytes still unread after each parse, which shrinks
  	    // every time, so each certificate gets its own alias; the store is kept only in memory and
  	    // never written out.
  	    trustStore.setCertificateEntry("fiddler"+bis.available(), cert);
  	}
  	
  	System.out.println("OK");

  }
  
  public TestCertificate() {
  	try {
  		keystoreInfo("C:\\Users\\demo\\LITE\\sentinel_metadata\\cacerts_jdk180_25", "changeit");
  	} catch (Exception fnfe) { fnfe.printStackTrace(); }  
  	

  }
	public static void main(String[] args) throws Exception {
		new TestCertificate();
	}
}
