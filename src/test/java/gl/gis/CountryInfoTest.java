/*
 * Checks that CountryInfo loads a country table and answers lookups between country names, ISO
 * codes and Country records. By default init reads a bundled resource, which the first test
 * expects to hold exactly five countries. The second test writes a one-row file in the
 * tab-separated column layout and points the loader at it before init.
 */
package gl.gis;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CountryInfoTest
{
	@Rule
	public TemporaryFolder tmp=new TemporaryFolder();

	@Test
	public void lookupsFromResource() throws Exception
	{
		CountryInfo info=new CountryInfo();
		info.init();
		// The expected array is in alphabetical order, so the order getCountryList returns is part
		// of this check.
		assertArrayEquals(new String[] {"Austria", "France", "Germany", "Italy", "Spain"}, info.getCountryList());
		assertEquals("IT", info.getIsoFromCountryName("Italy"));
		assertEquals("Spain", info.getCountryNameFromIso("ES"));
		// An unknown ISO code yields null, while an unknown name throws with the name in the
		// message.
		assertNull(info.getCountryNameFromIso("XX"));
		Country france=info.getCountryFromCountryName("France");
		assertEquals("fr-FR,frp,br,co,ca,eu,oc", france.language);
		assertEquals("3017382", france.geonameid);
		assertEquals("CH,DE,BE,LU,IT,AD,MC,ES", france.neighbours);
		try
		{
			info.getIsoFromCountryName("Atlantis");
			fail();
		} catch (Exception e)
		{
			assertEquals("country not found:Atlantis", e.getMessage());
		}
	}

	@Test
	public void fromUrlSkipsCommentLines() throws Exception
	{
		File file=tmp.newFile("countryInfo.txt");
		// The first line starts with '#' and the second with a quote; since only Belgium comes
		// back, both kinds of line are skipped.
		Files.write(file.toPath(), ("# GeoNames\n\"quoted\tline\n"
				+"BE\tBEL\t056\tBE\tBelgium\tBrussels\t30510\t11422068\tEU\t.be\tEUR\tEuro\t32\t####\t^(\\d{4})$\tnl-BE,fr-BE,de-BE\t2802361\tDE,NL,LU,FR\t\n").getBytes("UTF-8"));
		CountryInfo info=new CountryInfo();
		// The URL must be set before init, because init is the call that reads the table.
		info.setCountryFileUrl(file.toURI().toURL().toString());
		info.init();
		assertArrayEquals(new String[] {"Belgium"}, info.getCountryList());
		assertEquals("BE", info.getIsoFromCountryName("Belgium"));
	}
}
