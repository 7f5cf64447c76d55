/*
 * Checks Config's static store in a single ordered test. Before any store is given, no setting
 * exists and setProperty fails. The first setProperties call is kept and later ones are refused.
 * nextId returns consecutive numbers.
 */
package common;

import static org.junit.Assert.*;

import java.util.Properties;

import org.junit.Test;

/** one test: Config's store is static, so its order matters */
public class ConfigTest
{
  @Test
  public void firstStoreIsKeptAndSharedAcrossCallers()
  {
    assertNull( Config.getProperty( Config.VAR_SETTING_VERSION));
    assertFalse( Config.setProperty( Config.VAR_SETTING_VERSION, Config.SETTING_VERSION));

    Properties first = new Properties();
    // setProperty writes into this same object, so the caller's reference sees the new setting
    // too.
    assertTrue( Config.setProperties( first));
    assertFalse( Config.setProperties( new Properties()));
    assertTrue( Config.setProperty( Config.SETTING_USE_ALPHA, "true"));
    assertEquals( "true", Config.getProperty( Config.SETTING_USE_ALPHA));
    assertEquals( "true", first.get( Config.SETTING_USE_ALPHA));
    assertSame( first, Config.getProperties());

    int id = Config.nextId();
    assertEquals( id + 1, Config.nextId());
  }
}
