package gl.security.server;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Properties;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Stand-in for the secure server SecureClient calls, which is not part of this project.
 * Listens on localhost with the client's JKS keystore and answers each connection's one
 * Protocol message: command 4 (content "login@^#@password") gets command 1 and
 * "session:&lt;new id&gt;" when the users file (user=password lines) lists that user with
 * that password, else command 2 and an error text; any other message gets its content back
 * after "Server received: ".
 * Run it with: java ... gl.security.server.SecureServer port keystore password usersFile
 */
public class SecureServer implements Runnable {
  private final static int LOGIN = 4;
  private final static int SESSION = 1;
  private final static int REFUSED = 2;
  private SSLServerSocket serverSocket;
  private Properties users = new Properties();

  public SecureServer(int port, String keystoreName, String keystorePassword, String usersFile) throws Exception {
    KeyStore ks = KeyStore.getInstance("JKS");
    try (FileInputStream in = new FileInputStream(keystoreName)) {
      ks.load(in, keystorePassword.toCharArray());
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
    kmf.init(ks, keystorePassword.toCharArray());
    SSLContext sslcontext = SSLContext.getInstance("TLS");
    sslcontext.init(kmf.getKeyManagers(), null, null);
    try (FileInputStream in = new FileInputStream(usersFile)) {
      users.load(in);
    }
    serverSocket = (SSLServerSocket)sslcontext.getServerSocketFactory().
                     createServerSocket(port, 50, InetAddress.getByName("localhost"));
    System.out.println("Secure server stand-in listening on port:" + port);
  }

  /** Answers the connections one after another until close(). */
  public void run() {
    while (!serverSocket.isClosed()) {
      try (Socket sock = serverSocket.accept()) {
        Protocol proto = new Protocol();
        proto.read(sock);
        answer(proto);
        proto.write(sock);
      } catch (IOException ioe) {
        if (!serverSocket.isClosed())
          System.out.println("connection failed: " + ioe);
      }
    }
  }

  private void answer(Protocol proto) {
    String message = new String(proto.getContent());
    if (proto.getCommand() != LOGIN) {
      proto.setContent(("Server received: " + message).getBytes());
      return;
    }
    String[] loginPassword = message.split("@\\^#@", 2);
    if (loginPassword.length == 2 && loginPassword[1].equals(users.getProperty(loginPassword[0]))) {
      proto.setCommand(SESSION);
      proto.setContent(("session:" + UUID.randomUUID()).getBytes());
    } else {
      proto.setCommand(REFUSED);
      proto.setContent("invalid login or password".getBytes());
    }
    System.out.println(" login " + loginPassword[0] + " -> " + proto.getCommand());
  }

  public void close() throws IOException { serverSocket.close(); }

  public static void main(String args[]) throws Exception {
    if (args.length < 4) {
      System.out.println("syntax: SecureServer port keystore keystorePassword usersFile");
      return;
    }
    new SecureServer(Integer.parseInt(args[0]), args[1], args[2], args[3]).run();
  }
}
