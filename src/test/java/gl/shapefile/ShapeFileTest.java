package gl.shapefile;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

/**
 * Fixture /gl/gis/countries.shp and .dbf, written by pyshp 2.3.1 (not by this reader):
 * fields NAME C40, ISO2 C2, CONT C2, POP N10.0, AREA N12.3; records 0 France [-5,8]x[42,51],
 * 1 Federal Republic of Germany [8,15]x[47,55], 2 Nowhere (null shape), 3 Italy with the rings
 * [10,18]x[38,47] and [8,9.8]x[38.8,41.3].
 */
public class ShapeFileTest
{
	public static String fixture(String name) throws Exception
	{
		return new File(ShapeFileTest.class.getResource("/gl/gis/"+name).toURI()).getPath();
	}

	@Test
	public void polygonRecordsMatchedByBoxWithTheirRows() throws Exception
	{
		ShapeFile shapeFile=new ShapeFile(fixture("countries.shp"));

		SHPGeometry[] match=shapeFile.getMatchingSHPForRect(new SHPEnvelope(9, 11, 41, 40));
		assertEquals(1, match.length);
		assertEquals(5, match[0].type);
		// the null record before Italy still counts in the indexes
		assertEquals(3, match[0].index);
		SHPPolyLine rings=((SHPPolygon) match[0]).getRings();
		assertEquals(2, rings.numParts);
		assertEquals(5, rings.points[1].length);
		assertEquals(8.0, rings.points[1][0].x, 0);
		assertEquals(41.3, rings.points[1][0].y, 0);
		assertEquals(Arrays.asList("Italy", "IT", "EU", 60431283, 301230.0), shapeFile.getRow(match[0].index));

		assertEquals(3, shapeFile.getMatchingSHPForRect(new SHPEnvelope(-10, 20, 60, 30)).length);
		assertEquals(0, shapeFile.getMatchingSHPForRect(new SHPEnvelope(-30, -20, 40, 30)).length);
	}

	@Test
	public void errors() throws Exception
	{
		ShapeFile shapeFile=new ShapeFile(fixture("countries.shp"));
		try
		{
			shapeFile.getRow(4);
			fail();
		} catch (Exception e)
		{
			assertEquals("no row:4; rows:4", e.getMessage());
		}
		try
		{
			new ShapeFile(fixture("countries.dbf"));
			fail();
		} catch (IOException e)
		{
			assertTrue(e.getMessage().startsWith("not a shape file:"));
		}
	}
}
