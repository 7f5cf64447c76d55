/*
 * Resolves a query envelope against countries.shp into a table of WfsInfo entries. Each entry is
 * keyed by the text of one chosen attribute field and records, per ring of a shape, its area, the
 * area it shares with the envelope, and its coordinates. The field index must be set before init.
 */
package gl.gis;

import static gl.shapefile.ShapeFileTest.fixture;
import static org.junit.Assert.*;

import gl.shapefile.SHPEnvelope;
import gl.wfs.WfsInfo;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

/** countries.shp: see gl.shapefile.ShapeFileTest */
public class PolygonToCountriesTest
{
	/**
	 * field picks which attribute column supplies the result keys.
	 */
	private PolygonToCountries load(int field) throws Exception
	{
		PolygonToCountries p=new PolygonToCountries();
		p.setShapeFileUrl(fixture("countries.shp"));
		p.setWantedFieldIndex(field);
		p.init();
		return p;
	}

	@Test
	public void envelopeOverTwoCountries() throws Exception
	{
		Hashtable<String, WfsInfo> result=load(0).resolveSHPEnvelope(new SHPEnvelope(7.5, 9.5, 50.5, 49.5));
		assertEquals(2, result.size());
		WfsInfo france=result.get("France");
		// France's box runs from longitude −5 to 8 and latitude 42 to 51, so its area is 13 × 9 =
		// 117.
		assertEquals(Arrays.asList(117.0), france.getSurface());
		// The envelope runs from longitude 7.5 to 9.5 across one degree of latitude, and France
		// reaches 8, giving 0.5 × 1.
		assertEquals(Arrays.asList(0.5), france.getIntersectionSurface());
		// Coordinates are written as "lat lon" pairs, with the first point repeated to close the
		// ring.
		assertEquals(Arrays.asList("51.0 -5.0 51.0 8.0 42.0 8.0 42.0 -5.0 51.0 -5.0"), france.latLonCoords);
		WfsInfo germany=result.get("Federal Republic of Germany");
		assertEquals(Arrays.asList(56.0), germany.getSurface());
		// Germany covers the envelope from longitude 8 to 9.5, giving 1.5 × 1.
		assertEquals(Arrays.asList(1.5), germany.getIntersectionSurface());
	}

	@Test
	public void eachRingOfAShapeAddsToItsEntry() throws Exception
	{
		Hashtable<String, WfsInfo> result=load(0).resolveSHPEnvelope(new SHPEnvelope(9, 11, 41, 40));
		assertEquals(1, result.size());
		// Italy's shape has two rings, and each ring adds its own area and overlap, in ring order,
		// to the single "Italy" entry.
		assertEquals(Arrays.asList(72.0, 4.5), result.get("Italy").getSurface());
		assertEquals(Arrays.asList(1.0, 0.8), result.get("Italy").getIntersectionSurface());
	}

	@Test
	public void numericFieldsKeyedByTheirText() throws Exception
	{
		SHPEnvelope italy=new SHPEnvelope(12, 13, 42, 41);
		assertEquals("[60431283]", load(3).resolveSHPEnvelope(italy).keySet().toString());
		// Field 3 holds whole numbers and field 4 decimals, and the keys keep that textual form.
		assertEquals("[301230.0]", load(4).resolveSHPEnvelope(italy).keySet().toString());
	}

	@Test
	public void sameKeyFromTwoShapesIsRefused() throws Exception
	{
		try
		{
			load(2).resolveSHPEnvelope(new SHPEnvelope(7.5, 9.5, 50.5, 49.5));
			fail();
		} catch (Exception e)
		{
			// Field 2 gives "EU" for both France and Germany, and a second shape with a key
			// already present throws.
			assertEquals("strange: country already in wfsInfo results:EU", e.getMessage());
		}
	}
}
