/*
 * Runs TestCertificate.keystoreInfo with System.out swapped for an in-memory stream and checks the
 * printed text. One test reads the keystore that SecureClientTest.makeKeystore generates and
 * expects its single "server" alias. The other passes no path and expects a default keystore with
 * no entries.
 */
package gl.security.server;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestCertificateTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * System.out is swapped globally, so the finally block restores it even when keystoreInfo
   * throws.
   */
  private String keystoreInfo(String path, String password) throws Exception {
    TestCertificate tc = new TestCertificate();
    PrintStream out = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bytes, true));
    try {
      tc.keystoreInfo(path, password);
    } finally {
      System.setOut(out);
    }
    return bytes.toString();
  }

  @Test
  public void keystoreInfoListsTheAliases() throws Exception {
    SecureClientTest.makeKeystore(tmp.getRoot());
    String out = keystoreInfo(new File(tmp.getRoot(), SecureClientTest.KEYSTORE).getPath(), SecureClientTest.PASS);
    assertTrue(out, out.contains(" entries: 1") && out.contains(" entry[0] alias:server"));
  }

  @Test
  public void keystoreInfoWithoutPathUsesAnEmptyDefaultKeystore() throws Exception {
    // A null path and a null password select the default keystore, which prints "entries: 0".
    String out = keystoreInfo(null, null);
    assertTrue(out, out.contains("using default keystore") && out.contains(" entries: 0"));
  }
}
