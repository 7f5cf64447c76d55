/*
 * Loads the bundled GeoNames city table and checks the searches on it: ASCII and alternate names,
 * lookup by name, per-country id lists, and the country of a city. It also checks findNereastCity,
 * which is given a country, a longitude, a latitude and a population limit.
 */
package gl.gis;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class GeoNamesCities15Test
{
	/**
	 * Debug output is switched off before init, which reads the table.
	 */
	private GeoNamesCities15 load()
	{
		GeoNamesCities15 cities=new GeoNamesCities15();
		cities.setDebug(false);
		cities.init();
		return cities;
	}

	@Test
	public void searches() throws Exception
	{
		GeoNamesCities15 cities=load();
		// The ASCII search matches regardless of case.
		ArrayList<City> found=cities.searchCityNameInAscii("MUNICH");
		assertEquals(1, found.size());
		assertEquals("2867714", found.get(0).geonameid);
		// Alternate names hold non-ASCII spellings, which are searched as given.
		found=cities.searchCityNameInAlternatename("münchen");
		assertEquals(1, found.size());
		assertEquals("Munich", found.get(0).name);
		assertEquals(Arrays.asList("3169070"), cities.getCityGeonameidFromName("Rome"));
		assertEquals("3169070", cities.getCityByName__("Rome").geonameid);
		try
		{
			cities.getCityGeonameidFromName("Atlantis");
			fail();
		} catch (Exception e)
		{
			assertEquals("City name unkown:Atlantis", e.getMessage());
		}
		// The per-country list holds geonameids, expected here in ascending order.
		assertArrayEquals(new String[] {"2761369", "2772400", "2778067"}, cities.getCitiesList("AT"));
		// A null country lists every city; the bundled table has 18.
		assertEquals(18, cities.getCitiesList(null).length);
	}

	@Test
	public void cityCountryInfoFindsTheCountryOfTheCity() throws Exception
	{
		GeoNamesCities15 cities=load();
		assertEquals("FR", cities.getCityCountryInfo("Paris").ISO);
		try
		{
			cities.getCityCountryInfo("Atlantis");
			fail();
		} catch (Exception e)
		{
			assertEquals("City name unkown:Atlantis", e.getMessage());
		}
	}

	@Test
	public void nearestCityLowersThePopulationLimitOnlyAsFarAsNeeded()
	{
		GeoNamesCities15 cities=load();
		// next to Linz (181162): over 100000 it wins, from 5000000 down the first to pass is Vienna
		assertEquals("Linz", cities.findNereastCity("AT", 14.29, 48.31, 100000).name);
		assertEquals("Vienna", cities.findNereastCity("AT", 14.29, 48.31, 5000000).name);
		// An unknown country code gives null rather than throwing.
		assertNull(cities.findNereastCity("XX", 14.29, 48.31, 100));
	}
}
