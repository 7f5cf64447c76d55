/*
 * Lets templates read and change log4j levels at runtime by name, for the root logger or any named
 * logger. It also lists the names of the loggers currently known to the LogManager. Level names
 * are parsed with Level.toLevel and a null default, so an unrecognised name leaves the level
 * unchanged and yields a message instead.
 */
package gl.servlet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class Log4jHelper {
  private static final Logger _log = Logger.getLogger (Log4jHelper.class.getName());

  public final Logger getRootLogger() {
    return LogManager.getRootLogger();
  }

  public final String changeRootLoggerLevel(String levelName) {
    Logger log=null;
    log=LogManager.getRootLogger();
    if (log==null) return "not instancied";
    log.getLevel();
    // "debug" gives DEBUG and returns "DEBUG"; "verbose" gives null and returns "unknown
    // level:verbose".
    Level lev=Level.toLevel(levelName, null);

    if (lev!=null) {
      log.setLevel(lev);
      return lev.toString();
    }
    return "unknown level:"+levelName;
  }

  public final String[] getCurrentLoggersName() {
    String[] names=null;
    Enumeration e=LogManager.getCurrentLoggers();
    ArrayList arrayList=new ArrayList();
    while (e.hasMoreElements()) {
      Logger log=(Logger)e.nextElement();
      arrayList.add(log.getName());
    }
    names = new String[arrayList.size()];
    for (int i=0; i<arrayList.size(); i++) {
      names[i]=(String)arrayList.get(i);
    }
    // Names are returned sorted, not in the manager's order.
    Arrays.sort(names);
    return names;
  }

  public final String getLoggerLevel(String logName) {
    LogManager.getRootLogger();
    Logger log=null;
    log = Logger.getLogger(logName);
    if (log==null) return "not instancied";
    // The effective level is inherited from the nearest ancestor with a level set when this logger
    // has none of its own.
    return log.getEffectiveLevel().toString();

  }

  public final String changeLoggerLevel(String logName, String levelName) {
    LogManager.getRootLogger();
    Logger log=null;
    log = Logger.getLogger(logName);

    if (log==null) {
      return "not instancied";
    }

    log.getLevel();
    Level lev=Level.toLevel(levelName, null);

    if (lev!=null) {
      log.setLevel(lev);
      return lev.toString();
    }
    return "unknown level:"+levelName;
  }
}
