/*
 * Tests ClosestTown loaded with the country borders fixture, on envelopes given as two longitudes
 * and then two latitudes, north first. The town of the country covering the envelope is returned
 * by name, the country with the larger share of the envelope wins, and an envelope over no country
 * throws.
 */
package gl.gis;

import static gl.shapefile.ShapeFileTest.fixture;
import static org.junit.Assert.*;

import gl.wfs.WfsInfo;

import java.util.Hashtable;

import org.junit.Test;

/** countries.shp: see gl.shapefile.ShapeFileTest; cities and countries from the resources */
public class ClosestTownTest
{
	private ClosestTown load() throws Exception
	{
		ClosestTown closestTown=new ClosestTown();
		// setDebug(false) is called before the border file is set and before init.
		closestTown.setDebug(false);
		closestTown.setCountryBorderFileUrl(fixture("countries.shp"));
		closestTown.init();
		return closestTown;
	}

	@Test
	public void cityOfTheEnvelopeCountry() throws Exception
	{
		Hashtable<String, WfsInfo> result=load().getClosestTown(11.0, 12.0, 48.5, 47.8, null, 100000);
		assertEquals("[Munich]", result.keySet().toString());
		WfsInfo city=result.get("Munich");
		// "Federal Republic of Germany" is looked up as "Germany"
		assertEquals("Germany", city.country);
		// The first payload entry is the country record, which carries the full name.
		assertEquals("Federal Republic of Germany", ((WfsInfo) city.getPayload(0)).name);
	}

	@Test
	public void countryWithTheLargestIntersectionWins() throws Exception
	{
		// 1.5 square degrees in Germany, 0.5 in France
		Hashtable<String, WfsInfo> result=load().getClosestTown(7.5, 9.5, 50.5, 49.5, null, 100000);
		assertEquals("[Frankfurt am Main]", result.keySet().toString());
	}

	@Test
	public void envelopeOutsideEveryCountry() throws Exception
	{
		try
		{
			load().getClosestTown(-30, -20, 40, 30, null, 100000);
			fail();
		} catch (Exception e)
		{
			// Only the message is checked, so any exception type with this text passes.
			assertEquals("can not resolve country", e.getMessage());
		}
	}
}
