/*
 * Runs SecureClient against a SecureServer that a @BeforeClass method starts once on its own
 * thread. The server uses a JKS keystore generated by keytool and a users.properties file, both in
 * a temporary folder shared by all tests. The tests check the echoed reply, a login that yields a
 * session id, and a login that fails. They also check that repeated calls do not leave file
 * descriptors open. The last test starts both mains as separate JVMs in that folder, with the
 * default port 6666.
 */
package gl.security.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.management.UnixOperatingSystemMXBean;

/** SecureClient against the SecureServer stand-in, on a keystore made with the README's keytool command. */
public class SecureClientTest {
  /**
   * A class rule, so the keystore, the users file and the working folder of the child JVMs last
   * for all tests of the class.
   */
  @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
  /**
   * These names are also used by TestCertificateTest.
   */
  static final String KEYSTORE = "jparssKeystore.dat";
  static final String PASS = "KEYSTORE_PASSWORD";
  private static File dir;
  private static SecureServer server;
  private static int port;

  @BeforeClass
  public static void startServer() throws Exception {
    dir = tmp.getRoot();
    makeKeystore(dir);
    try (FileWriter w = new FileWriter(new File(dir, "users.properties"))) {
      // One account, which both the login tests and the child server process use.
      w.write("demo_user=demo_pass\n");
    }
    // The port is found free by binding to port 0, and is released again before SecureServer binds
    // it.
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    server = new SecureServer(port, new File(dir, KEYSTORE).getPath(), PASS,
                              new File(dir, "users.properties").getPath());
    // Runs the server on a separate thread so that startServer can return. close in stopServer
    // ends it.
    new Thread(server).start();
  }

  @AfterClass
  public static void stopServer() throws Exception {
    server.close();
  }

  /** Makes the JKS keystore jparssKeystore.dat, alias "server", in dir, as the README does. */
  static void makeKeystore(File dir) throws Exception {
    // keytool is taken from the running JDK's java.home. It writes into dir a self-signed RSA key
    // pair under the alias "server" for CN=localhost, and the store and the key share one
    // password.
    Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
        "-genkeypair", "-keystore", KEYSTORE, "-storetype", "JKS", "-storepass", PASS, "-keypass", PASS,
        "-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "3650")
        .directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "keytool.log")).start();
    // A non-zero exit status fails the setup. The tool's output is kept in keytool.log.
    assertEquals(0, p.waitFor());
  }

  private SecureClient client() {
    return new SecureClient(port, new File(dir, KEYSTORE).getPath(), PASS);
  }

  @Test
  public void sendToServerReturnsTheServersReply() throws Exception {
    assertEquals("Server received: hello", new String(client().sendToServer("hello")));
  }

  @Test
  public void loginServerWithAListedUserSetsTheSessionId() throws Exception {
    SecureClient client = client();
    client.loginServer("demo_user", "demo_pass");
    String id = client.getSession(null).getId();
    // 36 characters of hex digits and dashes is the length of the textual UUID form.
    assertTrue(id, id.matches("[0-9a-f-]{36}"));
  }

  @Test
  public void loginServerWithAWrongPasswordThrows() throws Exception {
    SecureClient client = client();
    try {
      client.loginServer("demo_user", "wrong");
      fail("no exception");
    } catch (Exception e) {
      assertEquals("Authentication failed", e.getMessage());
    }
    // After a failed login the session id stays null.
    assertNull(client.getSession(null).getId());
  }

  @Test
  public void callsCloseTheirConnections() throws Exception {
    SecureClient client = client();
    UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
    // The count of open descriptors is taken before ten calls, five sends and five logins. If
    // fewer than 5 new descriptors remain afterwards, most of the connections cannot still be
    // open.
    long before = os.getOpenFileDescriptorCount();
    for (int i = 0; i < 5; i++) {
      client.sendToServer("hello");
      client.loginServer("demo_user", "demo_pass");
    }
    long opened = os.getOpenFileDescriptorCount() - before;
    assertTrue(opened + " descriptors left open", opened < 5);
  }

  @Test(timeout = 60000)
  public void mainRunsAgainstTheStandInStartedByTheReadmeCommands() throws Exception {
    // Only checks that port 6666 can be bound. If it cannot, Assume marks the test as skipped
    // rather than failed.
    try (ServerSocket s = new ServerSocket(6666)) {
    } catch (Exception e) {
      Assume.assumeNoException("default port 6666 is busy", e);
    }
    // The keystore and users file are given as relative names, which resolve against dir because
    // java() starts the process there.
    Process srv = java("gl.security.server.SecureServer", "6666", KEYSTORE, PASS, "users.properties");
    try {
      BufferedReader in = new BufferedReader(new InputStreamReader(srv.getInputStream()));
      String line;
      while ((line = in.readLine()) != null && !line.contains("listening"));
      assertNotNull(line);
      // The client starts with no arguments, so the test passes only if its defaults reach the
      // server on 6666 and find the keystore in dir.
      Process cli = java("gl.security.server.SecureClient");
      String out = new String(cli.getInputStream().readAllBytes());
      assertEquals(0, cli.waitFor());
      assertTrue(out, out.contains("Server received: hello") && out.contains("1:session:"));
    } finally {
      // The server JVM is ended even when an assertion fails.
      srv.destroy();
    }
  }

  /** Starts a class's main in dir with the test's class path. */
  private static Process java(String... mainAndArgs) throws Exception {
    // Three fixed slots for the java binary, -cp and the class path, followed by the main class
    // and its arguments.
    String[] cmd = new String[3 + mainAndArgs.length];
    cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
    cmd[1] = "-cp";
    cmd[2] = System.getProperty("java.class.path");
    System.arraycopy(mainAndArgs, 0, cmd, 3, mainAndArgs.length);
    return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
  }
}
