/*
 * Runs a copy of src/main/webapp in an embedded Jetty, with three extra screens that the test
 * writes itself. The tests fetch pages over HTTP and check the result. A screen is merged into the
 * layout with the template tools and the log4j helper, a bare /template gives a default page, and
 * a failing screen gives an error page with its stack trace. A missing screen is reported by the
 * Velocity servlet, and process renders into a writer for another servlet. One test calls
 * createContext directly from racing threads after clearing the static applicationContext. It
 * checks that each thread gets a context with its title.
 */
package gl.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The web application of src/main/webapp, with a few screens of the test's own, in an embedded Jetty. */
public class BaseTemplateServletTest {
  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();
  private static Server server;
  private static String base;

  /** calls BaseTemplateServlet.process as another servlet of the application would */
  public static class ProcessServlet extends HttpServlet {
    /**
     * process fills a StringWriter, and the result is written to the response only afterwards. Any
     * exception is wrapped in an IOException, because that is the checked exception doGet may
     * throw here.
     */
    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
      StringWriter out = new StringWriter();
      try {
        BaseTemplateServlet.process(req, res, out, Collections.singletonMap("name", "from the map"));
      } catch (Exception e) {
        throw new IOException(e);
      }
      res.getWriter().write(out.toString());
    }
  }

  @BeforeClass
  public static void startJetty() throws Exception {
    File webapp = folder.newFolder("webapp");
    // Maven sets basedir. Without it the path resolves against the current directory.
    Path source = Paths.get(System.getProperty("basedir", "."), "src/main/webapp");
    try (Stream<Path> paths = Files.walk(source)) {
      // Files.walk lists each directory before its contents, so each parent exists before a file
      // is copied into it. Files.copy on a directory creates only an empty directory. The root
      // maps to webapp itself, which already exists and is skipped.
      for (Path p : (Iterable<Path>) paths::iterator) {
        Path target = webapp.toPath().resolve(source.relativize(p).toString());
        if (!Files.isDirectory(target)) Files.copy(p, target);
      }
    }
    Path templates = webapp.toPath().resolve("WEB-INF/templates");
    // This screen reads the name request parameter, calls TEMPLATETOOLS.intToString and sets the
    // level of the gl.servlet.page logger through LOG4JHELPER. A single request therefore shows
    // all three.
    Files.write(templates.resolve("tools.vm"), ("name=$req.getParameter(\"name\") "
      + "int=$TEMPLATETOOLS.intToString(42) "
      + "level=$LOG4JHELPER.changeLoggerLevel(\"gl.servlet.page\", \"WARN\")").getBytes(StandardCharsets.ISO_8859_1));
    // StringToInt("x") throws NumberFormatException, which drives the error page.
    Files.write(templates.resolve("fail.vm"), "$TEMPLATETOOLS.StringToInt(\"x\")".getBytes(StandardCharsets.ISO_8859_1));
    Files.write(templates.resolve("map.vm"), "map=$name".getBytes(StandardCharsets.ISO_8859_1));

    server = new Server();
    // No port is set, so Jetty binds a free one when it starts.
    ServerConnector connector = new ServerConnector(server);
    connector.setHost("localhost");
    server.addConnector(connector);
    WebAppContext context = new WebAppContext(webapp.getPath(), "/");
    // An error while the web application starts is thrown out of server.start, so the test class
    // fails in setup.
    context.setThrowUnavailableOnStartupException(true);
    context.addServlet(new ServletHolder(new ProcessServlet()), "/process/*");
    server.setHandler(context);
    server.start();
    // The local port is known only after start.
    base = "http://localhost:" + connector.getLocalPort();
  }

  @AfterClass
  public static void stopJetty() throws Exception {
    server.stop();
  }

  private static String get(String path) throws IOException {
    HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
    // Every page fetched here, the error pages included, must come back with status 200.
    assertEquals(200, c.getResponseCode());
    try (InputStream in = c.getInputStream()) {
      return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
    }
  }

  @Test
  public void screenIsMergedIntoLayoutWithTheTools() throws Exception {
    String page = get("/template/tools.vm?name=joe");
    assertTrue(page, page.contains("<title>gl templates</title>"));
    assertTrue(page, page.contains("name=joe int=42 level=WARN"));
    // Jetty runs in this JVM, so the level the template set can be read straight from log4j.
    assertEquals(Level.WARN, Logger.getLogger("gl.servlet.page").getLevel());
  }

  @Test
  public void defaultPageWhenTheRequestNamesNone() throws Exception {
    String page = get("/template");
    assertTrue(page, page.contains("<title>gl templates</title>"));
    assertTrue(page, page.contains("Default page, served for /template"));
  }

  @Test
  public void failingScreenRendersErrorTemplateWithStackTrace() throws Exception {
    // The failure of the screen appears inside the page, not as an HTTP error.
    String page = get("/template/fail.vm");
    assertTrue(page, page.contains("Error in /fail.vm"));
    assertTrue(page, page.contains("java.lang.NumberFormatException"));
  }

  @Test
  public void unknownScreenIsReportedByVelocityServlet() throws Exception {
    assertTrue(get("/template/missing.vm").contains("ResourceNotFoundException"));
  }

  @Test
  public void concurrentFirstRequestsEachGetTheInitializedContext() throws Exception {
    BaseTemplateServlet servlet = BaseTemplateServlet.getInstance();
    // Every method of this request returns null. createContext therefore sees no parameters and no
    // attributes.
    HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] {HttpServletRequest.class}, (proxy, method, args) -> null);
    AtomicInteger untitled = new AtomicInteger();
    // 50 rounds of 4 threads. Each round clears the shared context, and the barrier releases all
    // four threads together so that they race into its creation. A missing title or any exception
    // counts as a failure, and none may occur.
    for (int round = 0; round < 50; round++) {
      BaseTemplateServlet.applicationContext = null; // a fresh servlet's
      CyclicBarrier start = new CyclicBarrier(4);
      Thread[] threads = new Thread[4];
      for (int i = 0; i < threads.length; i++) {
        threads[i] = new Thread(() -> {
          try {
            start.await();
            if (servlet.createContext(req, null).get("title") == null) untitled.incrementAndGet();
          } catch (Exception e) {
            untitled.incrementAndGet();
          }
        });
        threads[i].start();
      }
      for (Thread t : threads) t.join();
    }
    assertEquals(0, untitled.get());
  }

  @Test
  public void processRendersIntoWriterWithTheMapObjects() throws Exception {
    // The page comes through ProcessServlet. It carries both the layout and the name value from
    // the map passed to process.
    String page = get("/process/map.vm");
    assertTrue(page, page.contains("<title>gl templates</title>"));
    assertTrue(page, page.contains("map=from the map"));
  }
}
