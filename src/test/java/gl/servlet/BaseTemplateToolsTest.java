/*
 * Unit tests of BaseTemplateTools that need no servlet container. Jython is started once, so that
 * Python lists can be made with Py.java2py and turned back into String arrays and lists. The other
 * tests cover ranges, sorting, enumerations and string conversions, including URL and form
 * decoding.
 */
package gl.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.python.core.Py;
import org.python.core.PySystemState;

public class BaseTemplateToolsTest {
  private final BaseTemplateTools tools = new BaseTemplateTools();

  @BeforeClass
  public static void startJython() {
    // Jython is told to skip its package cache directory, and initialize must run before the first
    // Py call.
    System.setProperty("python.cachedir.skip", "true");
    PySystemState.initialize();
  }

  @Test
  public void jythonListBecomesStringArrayAndList() {
    // Wrapping a Java list gives a Python object holding a Java instance. Its order b, a, c is
    // kept in both results.
    Object pyList = Py.java2py(new ArrayList(Arrays.asList("b", "a", "c")));
    assertArrayEquals(new String[] {"b", "a", "c"}, tools.pyStringArrayToStringArray(pyList));
    assertEquals(Arrays.asList("b", "a", "c"), tools.pyStringArrayToStringArrayList(pyList));
    // anything but a wrapped Java instance gives nothing
    assertEquals(0, tools.pyStringArrayToStringArray("b").length);
    assertEquals(0, tools.pyStringArrayToStringArrayList(Py.newString("b")).size());
  }

  @Test
  public void arraysAndEnumerations() {
    assertArrayEquals(new String[] {"0", "1", "2"}, tools.intToRangeI(3));
    assertArrayEquals(new String[] {"0", "1"}, tools.intToRangeS("2"));
    assertArrayEquals(new String[] {"c", "b", "a"}, tools.reverseSortStringArray(new String[] {"b", "c", "a"}));
    // The list is returned in sorted order: b, a becomes a, b.
    assertArrayEquals(new String[] {"a", "b"}, tools.stringArrayListToArray(new ArrayList(Arrays.asList("b", "a"))));
    Vector v = new Vector(Arrays.asList("y", "x"));
    // enumerationToArray keeps the enumeration's order y, x, while stringEnumerationToArray
    // returns it sorted as x, y. Each call takes a fresh enumeration from v.
    assertArrayEquals(new Object[] {"y", "x"}, tools.enumerationToArray(v.elements()));
    assertArrayEquals(new String[] {"x", "y"}, tools.stringEnumerationToArray(v.elements()));
    // A null array gives -1, not 0.
    assertEquals(-1, tools.objectArrayLength(null));
  }

  @Test
  public void stringConversions() throws Exception {
    assertEquals(12, tools.StringToInt(tools.intToString(12)));
    assertEquals(true, tools.StringToBoolean("TRUE"));
    // Only "TRUE", in any case, gives true: "yes" gives false.
    assertEquals(false, tools.StringToBoolean("yes"));
    assertEquals("a b&c", tools.urlDecode(tools.urlEncode("a b&c")));
    // Form decoding turns + into a space and %3d into "=".
    assertEquals("a b=c", tools.formDecode("a+b%3dc"));
  }

  @Test(expected = IllegalArgumentException.class)
  public void formDecodeRefusesBadEscape() throws Exception {
    // "%zz" is not a valid hex escape, so decoding throws IllegalArgumentException.
    tools.formDecode("a%zz");
  }
}
