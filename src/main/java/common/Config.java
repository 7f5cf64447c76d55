package common;

import gui.ImageStretchApp;

import java.util.Properties;

/**
 *  This class is a simple global storage, make properties available across classes.
 */

public class Config {
  /*How to use:
   *   - configure it with setProperties()
   *   - Use setProperty() and getProperty()
   *     anywhere
   *
   */

  private static Properties config;
  public static ImageStretchApp app;
  private static int counter = 0;

  /**
   * Synchronized so concurrent callers never share an id; the first call returns 1.
   */
  public static synchronized int nextId() {
      counter++;
      return counter;
  }
  public static final String CHAR_ENCODING = "ISO-8859-1";

  public Config() {
  ;
  }
  public static final String SETTING_USE_ALPHA = "SETTING_USE_ALPHA";

  public boolean use_alpha = true;



  /**
   * Version string of the settings.
   */
  public static final String SETTING_VERSION = "1.0.0";

    public static final String VAR_SETTING_VERSION = "SETTING_VERSION";

    /**
     * Only the first non-null store is installed; later calls return false and change nothing.
     * Passing null leaves it unset.
     */
    public static boolean setProperties(Properties c) {
        if (config == null ) {
            config = c;
            return true;
        }
        return false;
    }


    public static String getProperty(String name) {
        if (config != null ) {
            return (String)config.get(name);
        }
        return null;
    }

    public static Properties getProperties() {
        return config;
    }

    /**
     * Before a store is installed, the value is dropped and false is returned; getProperty
     * likewise returns null.
     */
    public static boolean setProperty(String name, String value) {
       if (config != null ) {
            config.put(name,value);
            return true;
        }
        return false;

    }

    public static final String[] OptionsCategories =
        new String[] {
	};

    public static final String[] OptionsCategoriesValues =
        new String[] {
        };

}//end Config
