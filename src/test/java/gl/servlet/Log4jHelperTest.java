/*
 * Checks the helper that lists loggers and reads or sets their levels against log4j's own
 * hierarchy: each test creates loggers through log4j, acts through the helper, then reads the
 * result back through log4j as well. The root test puts the previous root level back in a finally,
 * because the root logger is shared with every later test in the same JVM.
 */
package gl.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.junit.Test;

public class Log4jHelperTest {
  private final Log4jHelper helper = new Log4jHelper();

  @Test
  public void listsLoggersAndChangesTheirLevels() {
    // Created b before a, so finding b directly after a shows the list is ordered by name, not by
    // creation.
    Logger.getLogger("gl.servlet.test.b");
    Logger.getLogger("gl.servlet.test.a");
    String[] names = helper.getCurrentLoggersName();
    int a = Arrays.asList(names).indexOf("gl.servlet.test.a");
    assertTrue(a >= 0);
    assertEquals("gl.servlet.test.b", names[a + 1]);

    // The lower-case name is accepted, and the returned text is the level's upper-case form.
    assertEquals("ERROR", helper.changeLoggerLevel("gl.servlet.test.a", "error"));
    assertEquals("ERROR", helper.getLoggerLevel("gl.servlet.test.a"));
    assertEquals(Level.ERROR, Logger.getLogger("gl.servlet.test.a").getLevel());
  }

  @Test
  public void loggerWithoutItsOwnLevelReportsTheInheritedOne() {
    Logger.getLogger("gl.servlet.test.inherit.child");
    assertEquals(LogManager.getRootLogger().getLevel().toString(), helper.getLoggerLevel("gl.servlet.test.inherit.child"));
  }

  @Test
  public void changesRootLoggerLevel() {
    Logger root = LogManager.getRootLogger();
    Level before = root.getLevel();
    try {
      assertEquals("WARN", helper.changeRootLoggerLevel("WARN"));
      assertEquals(Level.WARN, helper.getRootLogger().getLevel());
    } finally {
      root.setLevel(before);
    }
  }
}
