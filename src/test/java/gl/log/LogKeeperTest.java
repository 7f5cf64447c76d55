/*
 * Tests LogKeeper. It checks how messages are kept, how severities are clamped and filtered, and
 * how the kept log is purged once a deadline passes. The purge test reaches a private deadline
 * field by reflection, so renaming that field breaks the test.
 */
package gl.log;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

public class LogKeeperTest
{
  @Test
  public void keepsAndFiltersBySeverity()
  {
    LogKeeper keeper = new LogKeeper();
    keeper.log( "plain");
    keeper.log( "warning", 2);
    // Severity 12 is out of range, and the next assertions show it stored as 9.
    keeper.log( "too high", 12);
    keeper.log( "too low", -3);

    // Every message is kept, whatever its severity, so the unfiltered log has four lines.
    assertEquals( 4, keeper.getKeeperLog().split( "\n").length);
    // Filtering at 2 keeps severities of 2 and up. The "too low" entry is not among them, so −3
    // does not land at 2 or above.
    String[] kept = keeper.getKeeperLog( 2).split( "\n");
    assertEquals( 2, kept.length);
    // Each line starts with the severity and " | ", and the message follows after "  : ".
    assertTrue( kept[ 0], kept[ 0].startsWith( "2 | ") && kept[ 0].endsWith( "  : warning"));
    assertTrue( kept[ 1], kept[ 1].startsWith( "9 | ") && kept[ 1].endsWith( "too high"));
    // Level 0 gives the same text as the unfiltered call.
    assertEquals( keeper.getKeeperLog(), keeper.getKeeperLog( 0));
  }

  @Test
  public void purgeAfterTheDeadlineEmptiesTheKeptLog() throws Exception
  {
    LogKeeper keeper = new LogKeeper();
    keeper.log( "old");
    // A purge before the deadline keeps the entry.
    keeper.testPurgeLogKeeper();
    assertEquals( 1, keeper.size());
    Field limit = LogKeeper.class.getDeclaredField( "logKeeperLimit");
    limit.setAccessible( true);
    limit.setLong( keeper, limit.getLong( keeper) - 60000); // the 30 s deadline has passed
    keeper.testPurgeLogKeeper();
    assertEquals( 0, keeper.size());
  }
}
