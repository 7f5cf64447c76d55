/*
 * Starts an embedded Apache FtpServer on localhost, at a port that was free when the constructor
 * ran, with two accounts that share one home folder and password. USER holds WritePermission.
 * READER holds no authorities and so can only read. The server is already running when the
 * constructor returns, and stop shuts it down.
 */
package gl.network;

import java.io.File;
import java.net.ServerSocket;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Apache FtpServer on a free localhost port, with a user and a read-only reader whose home is the
 * given folder
 */
public class LocalFtpServer
{
  public static final String USER = "tester";
  public static final String PASSWORD = "secret";
  public static final String READER = "reader";
  public final int port;
  private final FtpServer server;

  public LocalFtpServer(File home) throws Exception
  {
    // Binding to port 0 makes the system choose a free port. The socket is closed at once so that
    // the FTP listener can bind the same number.
    ServerSocket socket = new ServerSocket(0);
    port = socket.getLocalPort();
    socket.close();
    ListenerFactory listenerFactory = new ListenerFactory();
    listenerFactory.setServerAddress("localhost");
    listenerFactory.setPort(port);
    FtpServerFactory serverFactory = new FtpServerFactory();
    serverFactory.addListener("default", listenerFactory.createListener());
    BaseUser user = new BaseUser();
    user.setName(USER);
    user.setPassword(PASSWORD);
    user.setHomeDirectory(home.getAbsolutePath());
    user.setAuthorities(Collections.singletonList(new WritePermission()));
    serverFactory.getUserManager().save(user);
    // The copy takes over the password and home folder of user. Clearing its authorities
    // afterwards removes WritePermission for the reader only.
    BaseUser reader = new BaseUser(user);
    reader.setName(READER);
    reader.setAuthorities(Collections.emptyList());
    serverFactory.getUserManager().save(reader);
    server = serverFactory.createServer();
    server.start();
  }

  public void stop()
  {
    server.stop();
  }
}
