/*
 * Acts as a TLS client that talks to a server on localhost at a configurable port, sending one
 * framed message per connection. The constructor starts a background thread. That thread's run
 * method loads a JKS key store, builds key and trust managers from it, creates the SSL socket
 * factory and a fresh session, then sets either ready or error. The constructor polls those flags
 * and returns only after one of them is set. sendToServer and loginServer each open a new
 * connection, wrap it in TLS, write one Protocol request, read the reply and close. loginServer
 * also stores the returned session id in the shared session.
 */
package gl.security.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.util.HashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class SecureClient implements Runnable, SSInterface {                           
  protected static final String VERSION = "0.900";                                    
  private final static int DEFAULT_PORT = 6666;                                 
  private final static int DEFAULT_SESSION_TIMEOUT = 300000;                          
  private int callingPort = DEFAULT_PORT;                                 
  private int session_timeout = DEFAULT_SESSION_TIMEOUT;                          
  /**
   * Created by run once the socket factory exists, given its id by a successful loginServer, and
   * handed out by getSession and getSessionMap.
   */
  private SSSession session;                                                          
  /**
   * Assigned only in run; sendToServer and loginServer dereference it, so they must not be called
   * before isReady returns true.
   */
  private SSLSocketFactory socketFactory;                                             
  private final static String DEFAULT_KEYSTORE = "keystore";                                
  /**
   * One key store file supplies both this client's own key material and the certificates it
   * trusts, opened with the same password.
   */
  private String keystoreName = DEFAULT_KEYSTORE;                                           
  private final static String DEFAULT_KEYSTORE_PASSWORD = "keyStore_password";              
  private String keystorePassword = DEFAULT_KEYSTORE_PASSWORD;                              
  private String login = "";                                                          
  private String password = "";                                                       
  private Thread runner;                                                              
  private boolean running = true;                                                     
  /**
   * Both flags are written by the runner thread and read by the constructor's polling loop, which
   * is why they are volatile.
   */
  private volatile boolean ready = false;                                             
  private volatile boolean error = false;                                             
                                                                                      
  public SecureClient() {                                                    
    this(DEFAULT_PORT, DEFAULT_KEYSTORE, DEFAULT_KEYSTORE_PASSWORD);                  
  }                                                                                   
  /**
   * Blocks until background initialisation has either succeeded or failed, so a constructed
   * instance already has its socket factory unless error was set.
   */
  public SecureClient(int p, String keyStore, String keyStorePass) {        
    callingPort = p;                                                                  
    keystoreName = keyStore;                                                          
    keystorePassword = keyStorePass;                                                  
    System.out.println("Secure client version: " + VERSION + "; Demo Author Jan 2003"); 
    init();                                                                           
    // Polls every 100 ms; run always sets one of the two flags when it ends by returning or by
    // catching an Exception, which ends the loop.
    while (error == false && isReady() == false) {                                    
      try {Thread.sleep(100);} catch (Exception e) {}                                 
    }                                                                                 
    if (error == false)                                                               
      log("ready");                                                                   
    else                                                                              
      log("error");                                                                   
  }                                                                                   
  /**
   * Sends a plain message and then logs in, printing any failure instead of propagating it.
   */
  public void test() {                                                       
    try {                                                                             
      sendToServer("hello");                                                          
      loginServer("demo_user", "demo_pass");                                                
    } catch (SSLException ssle) {                                                     
      ssle.printStackTrace();                                                         
    } catch (IOException ioe) {                                                       
      ioe.printStackTrace();                                                          
    } catch (Exception e) {                                                           
      e.printStackTrace();                                                            
    }                                                                                 
                                                                                      
  }                                                                                   
                                                                                      
                                                                                      
  /**
   * Starts the thread that executes run on this instance; the constructor waits on the flags it
   * sets.
   */
  private void init() {                                                      
    // initialize the SSL socket factory in a background thread                                                          
    runner = new Thread(this);                                       
    runner.start();                                                                   
  }                                                                                   
  public void run() {                                                        
  	try {                                                                             
  		KeyStore ks = KeyStore.getInstance("JKS");                                      
  		File tmpFile = new File(keystoreName);                                          
    System.out.println(" keystore path:" + tmpFile.getAbsolutePath());                
  		// Throws if the file is absent or the password does not match, which lands in the catch
  		// below and sets error.
  		ks.load(new FileInputStream(tmpFile), keystorePassword.toCharArray());          
  		// The KeyManagerFactory instance makes use of the java.security.KeyStore 
  		// object to fetch the public key certificate and the private key from the keystore
  		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");               
  		// The same password is used to recover the private keys as to open the store.
  		kmf.init(ks, keystorePassword.toCharArray());                                   
            																																								
  		// trust store                                                                                    
  		KeyStore ts = KeyStore.getInstance("JKS");                                      
  		// Loading the same file again as the trust store means the peer must present a certificate
  		// that chains to an entry in this client's own key store.
  		ts.load(new FileInputStream(tmpFile), keystorePassword.toCharArray());          
                                                                                      
  		TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");           
  		tmf.init(ts);                                                                   
                                                                                      
  		// let's create our SSLSocketFactory                                                                            
  		// first create SSL context
  		SSLContext sslcontext = SSLContext.getInstance("TLS"); 
  		// Passing null for the random source lets SSLContext use its default SecureRandom.
  		sslcontext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);  
  		socketFactory = sslcontext.getSocketFactory();                                            
      session = getNewSession();                                                      
      System.out.println(" calling on port:" + callingPort);                          
  		// Set last so that a caller who sees ready also sees socketFactory and session assigned.
  		ready = true;
  	} catch(Exception e) {                                                            
  	  // Any failure while loading stores or building the context ends here, leaving socketFactory
  	  // null.
  	  error = true;                                                                   
  	  System.out.println("Error initializing SSLSocketFactory");                      
  	  e.printStackTrace();                                                            
  	}                                                                                 
  }                                                                                   
  public byte[] sendToServer(String message) throws SSLException, IOException {    
    // A plain TCP connection is opened first and then layered with TLS; the true autoClose flag
    // makes closing the SSL socket close this one too.
    Socket sock = new Socket("localhost", callingPort);                               
    log("Connecting to server...");                                                   
    SSLSocket ssock = (SSLSocket)socketFactory.                                       
                        createSocket(sock, "localhost", callingPort, true);           
    log(" connected");                                                                
    Protocol proto = new Protocol();                                                  
    // The message is turned into bytes with the platform default charset.
    proto.setContent(message.getBytes());                                             
    // Write must come before read: one request, one reply per connection.
    proto.write(ssock);                                                               
    proto.read(ssock);                                                                
    ssock.close(); // closes sock too                                                 
    log(new String(proto.getContent()));                                              
    return proto.getContent();                                                        
  }                                                                                   
  /**
   * Stores the credentials in fields, sends them as command 4 in a single request, and treats a
   * reply command of 1 as success.
   */
  public void loginServer(String login, String password) throws SSLException, IOException, Exception {  
    this.login = login;                                                               
    this.password = password;                                                         
    Socket sock = new Socket("localhost", callingPort);                               
    log("Connecting to server...");                                                   
    SSLSocket ssock = (SSLSocket)socketFactory.                                       
                        createSocket(sock, "localhost", callingPort, true);           
    log(" connected");                                                                
    Protocol proto = new Protocol();                                                  
    proto.setCommand(4);                                                 
    // User name and password are joined with a fixed separator into one content block.
    proto.setContent((login + "@^#@" + password).getBytes());                         
    proto.write(ssock);                                                               
    proto.read(ssock);                                                                
    ssock.close(); // closes sock too                                                 
    int code = proto.getCommand();                                                    
    String message = new String(proto.getContent());                                  
    log(code + ":" + message);                                                        
    // Any reply code other than 1 is a failure and raises an exception after logging.
    if (code == 1) {                                                       
      // Session id returned                                                          
      int pos = message.indexOf(":");                                                 
      // The id is the text after the first colon, so a reply of "session:abc123" gives "abc123";
      // with no colon indexOf is -1 and the whole message becomes the id.
      session.setId(message.substring(pos+1));                                        
    } else {                                                                          
      log("Authentication failed");                                                   
      throw new Exception("Authentication failed");                                   
    }                                                                                 
  }                                                                                   

  private void log(String mess) { System.out.println(mess + "\n");                    }
  public boolean isReady() { return ready;                                            }

  public SSSession getNewSession()                          { return new SSSession(); } 
  /**
   * Returns the one session this client holds, whatever id is passed.
   */
  public SSSession getSession(String id) throws Exception   { return session;          } 
  /**
   * Builds a fresh map holding only the current session, keyed by its id.
   */
  public HashMap getSessionMap()                            {      
    HashMap map = new HashMap();                                                      
    map.put(session.getId(), session);                                                
    return map;                                                                       
  }                                                                                   

  public static void main(String args[]) {                                            
    // Connects to the default port using a named key store file, then runs test.
    new SecureClient(DEFAULT_PORT, "jparssKeystore.dat", "KEYSTORE_PASSWORD").test();           
  }                                                                                   
}
