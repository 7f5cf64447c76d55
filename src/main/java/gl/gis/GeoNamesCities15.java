package gl.gis;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.BasicConfigurator;

/**
 * Load GeoNames cities file with a population of over 15,000 people<br>
 */
public class GeoNamesCities15
{
	// TODO parses the file at runtime : cache time? cache structure?
	// TODO switch http file path : if no http file path specified, we should seek in resources folder
	private Hashtable<String, City> cities;
	/**
	 * Keyed by geonameid with the city name as value. It is filled alongside cities, so both
	 * tables hold the same keys.
	 */
	private Hashtable<String, String> citiesIdMap;
	private String RESSOURCE_CITIES_15000_INFO_FILE = "ressources/geoNames/cities15000.txt";
	
	// URL to the cities_15000.txt file
	private String citiesFileUrlString=null;
	
	/**
	 * Defaults to true, so one line of the file is parsed in debug mode unless setDebug(false) is
	 * called before init.
	 */
	public boolean debug=true;
	
	private CountryInfo countryInfo;
	
	/**
	 * Constructs the city database
	 */
	public GeoNamesCities15()
	{
		cities= new Hashtable<String, City>();
		citiesIdMap=new Hashtable<String, String>();
	}
	/**
	 * Set the URL of the cities file (placed initially in ressources/geoNames/cities15000.txt)
	 * @param fileUrl
	 */
	public void setCitiesFileUrl(String fileUrl)
	{
		this.citiesFileUrlString=fileUrl;
	}
	
	/**
	 * Enables the debug parsing of a city line
	 * @param flag
	 */
	public void setDebug(boolean flag)
	{
		this.debug=flag;
	}
	
	/**
	 * Initializes the country info if needed and returns the country of the named city,
	 * found by its country code; null when the country info does not hold that code.
	 * @return
	 * @throws Exception if the city is unknown
	 */
	public Country getCityCountryInfo(String city) throws Exception
	{
		Country res=null;
		
		if(countryInfo==null)
		{
			// set the file url of country info
			countryInfo=new CountryInfo();
			if(this.citiesFileUrlString==null)
				countryInfo.setCountryFileUrl(this.citiesFileUrlString);
			// init country info
			countryInfo.init();
		}
		// the city by its name, then its country by country code
		City c=getCityFromGeonameid(getCityGeonameidFromName(city).get(0));
		String name=countryInfo.getCountryNameFromIso(c.country_code);
		if(name!=null)
			res=countryInfo.getCountryFromCountryName(name);
		
		return res;
	}
	
	/**
	 * Retrieve the appropriate city
	 * @param geonameid
	 * @return
	 * @throws Exception if no city found with such geonameid
	 */
	public City getCityById(String geonameid) throws Exception
	{
		// An unknown id throws rather than returning null.
		if(!this.cities.containsKey(geonameid))
			throw new Exception("geonameid not found:"+geonameid);
		
		return this.cities.get(geonameid);	
	}
	
	/**
	 * Retrieve a city through the id map, by its name; with homonyms, one of them
	 * @param name
	 * @return
	 * @throws Exception if no city has that name
	 */
	public City getCityByName__(String name) throws Exception
	{		
		if(!this.citiesIdMap.containsValue(name))
			throw new Exception("name not found:"+name);
		
		return this.getCityById(this.getCityGeonameidFromName(name).get(0));	
	}
	
	/**
	 * Parses the cities file; errors are printed
	 */
	public void init() 
	{
		// Any failure is only printed. Cities parsed before the failure stay in the tables, and no
		// exception reaches the caller.
		try 
		{
			parseRessourceInputStream();
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	private void parseRessourceInputStream() throws Exception
	{
		InputStream ressourceStream;
			
		if(this.citiesFileUrlString==null)
		{
			// load file from the class path
			System.out.println("load ressource from class loader");
			
			// Without a leading slash the path resolves relative to this class's package. A
			// missing resource yields null, and the parse then fails inside init.
			ressourceStream=this.getClass().getResourceAsStream(this.RESSOURCE_CITIES_15000_INFO_FILE);				
			System.out.println("getRessourceInputStream:"+ressourceStream);
			parseInputStream(ressourceStream);
		}else
		{
			// load file from url
			System.out.println("load ressource from url");
			
			URL url;
		    url = new URL(this.citiesFileUrlString);
		    ressourceStream = url.openStream();
			System.out.println("getRessourceInputStream:"+ressourceStream);
			parseInputStream(ressourceStream);
		}
		
	}
		
	private void parseInputStream(InputStream input) throws Exception
	{
		BufferedReader in;
		
		// Lines are decoded as UTF-8 whatever the source.
		in=new BufferedReader(new InputStreamReader(input,"UTF-8"));
		
		String readLine;
		int n=0;
		try
		{
			while ((readLine = in.readLine()) != null) 
			{
				City c=null;
				// Only the line at zero-based index 11870 gets the debug flag. Every other line parses
				// silently.
				if(debug && n==11870)
					c=new City(readLine,true);
				else
					c=new City(readLine,false);
				
				// A repeated geonameid replaces the earlier entry in both tables, so the last line in
				// the file wins.
				this.cities.put(c.geonameid, c);
				this.citiesIdMap.put(c.geonameid, c.name);
				n++;
			}
		} finally
		{
			in.close();
		}
	}

	/**
	 * Search the cities whose ascii name matches
	 * @param name
	 * @return array list of matching city; can be empty if no city found
	 */
	public ArrayList<City> searchCityNameInAscii(String name)
	{
		ArrayList<City> result=new ArrayList<City>();
		
		City city;
		// Hashtable iteration order is unspecified, so the order of the result carries no meaning.
		Iterator<City> it= cities.values().iterator();
		while(it.hasNext())
		{
			city=it.next();
			if(city.asciinameMatch(name))
				result.add(city);
		}
		
		return result;
	}
	
	/**
	 * Search a city in the array from comma separated string of alternate names
	 * The alternate name is suppose to be encoded exactly the same way than in the cities15000.txt file
	 * @param name
	 * @return array list of matching city; can be empty if no city found
	 */
	public ArrayList<City> searchCityNameInAlternatename(String name)
	{
		ArrayList<City> result=new ArrayList<City>();
		
		City city;
		Iterator<City> it= cities.values().iterator();
		while(it.hasNext())
		{
			city=it.next();
			
			if(city.alternatenameMatch(name))
				result.add(city);
		}
	
		return result;
	}
		
	/**
	 * Get the city object from its Geoname id
	 * @param id
	 * @return
	 * @throws Exception when the geoname id is unknown
	 */
	public City getCityFromGeonameid(String id) throws Exception
	{
		// The id map has the same keys as cities, so this check also guards the cities lookup
		// below.
		if(!citiesIdMap.containsKey(id))
			throw new Exception("City geonameid unkown:"+id);
		
		return cities.get(id);
	}
	
	/**
	 * Get the city geonameid<br>
	 * Simple name look up in the cities database<br>
	 * In case of city name homonyms, geoname ids are send back<br>
	 * @param name
	 * @return
	 * @throws Exception if the city is unknown
	 */
	public ArrayList<String> getCityGeonameidFromName(String name) throws Exception
	{			
		// This guard needs an exact, case-sensitive name, while the loop below also collects names
		// that differ only in case.
		if(!citiesIdMap.containsValue(name))
			throw new Exception("City name unkown:"+name);
		
		ArrayList<String> list=new ArrayList<String>();		
		Iterator<String> it=citiesIdMap.keySet().iterator();
		String geoid;
		String cityName;
		while(it.hasNext())
		{
			geoid=it.next();
			cityName=citiesIdMap.get(geoid);
			if(cityName.toLowerCase().equals(name.toLowerCase()))
			{
				list.add(geoid);
			}			
		}
		
		return list;
	}
	
	/**
	 * Convert an ASCII code in String
	 * TODO make this function supporting more than a single digit character
	 * @param codeASCII
	 * @return
	 */
	private String getCharFromToken(int codeASCII)
	{
		char[] lettre=new char[1];
		lettre[0]=(char) codeASCII;
		return new String(lettre);
	}

	/**
	 * Get the cities list from the array
	 * @param 2 digits country code ("IT","FR",..); if null, return all cities
	 * @return
	 */
	public String[] getCitiesList(String country2digit)
	{	
		Vector<City> v=new Vector<City>();
		int i;
		Iterator it=cities.keySet().iterator();
		i=0;
		String city;
		City c;
		while(it.hasNext())
		{
			city=(String) it.next();
			c=cities.get(city);
			
			// A null country code keeps every city.
			if(country2digit==null)
				v.add(c);
			else if(c.country_code.equals(country2digit))
				v.add(c);
			i++;
		}
		
		String geonameids [] = new String[v.size()];		
		for(i=0;i<v.size();i++)
		{			
			geonameids[i]=v.get(i).geonameid;
		}
		
		// The sort is lexicographic on the id strings, so "10" sorts before "9". The order is
		// repeatable but not numeric.
		Arrays.sort(geonameids);
		
		return geonameids;
	}	
	
	/**
	 * Find the city with the highest population/distance² weight<br>
	 * The population limit is lowered until a city is found<br>
	 * @param country2digit couple of characters identifying the country ("IT","FR",..)
	 * @param lon
	 * @param lat
	 * @return
	 */
	public City findNereastCity(String country2digit, double lon, double lat,
			int minPopulation) 
		{

		String[] names=this.getCitiesList(country2digit);
		
		// Each failed pass lowers the limit by a tenth, at least 1: 15000, 13500, 12150, and so
		// on, then single steps below 10. The last pass runs at 0, or at the given value if that
		// is already zero or negative.
		int limit=minPopulation;
		City closestCity=null;
		while(closestCity==null)
		{
			closestCity=this.findNereastCity2(country2digit, names, lon, lat, limit);
			if(closestCity==null)
			{
				// stop once the limit can't be lowered any more
				if(limit<=0)
					break;
				limit=limit-Math.max(1, limit/10);
			}
		}
		return closestCity;
	}
	
	/**
	 * Not to be exported for outside purpose
	 */
	public City findNereastCity2(String country2digit,String[] names, double lon, double lat, int minPopulation) 
	{
		City closestCity=null;
		City maxWeightCity=null;
		double minDist=999999999;
		// Only strictly positive weights can replace this starting value. If no city reaches one,
		// null is returned.
		double maxWeight=0;
		double phi0=EarthMath.degToRad(lat);
		double lambda0=EarthMath.degToRad(lon);
		double phi1,lambda1;
		City city;
		double dist, weight;
		int population;
		for(int i=0;i<names.length;i++)
		{
			city=this.cities.get(names[i]);
			// Population must parse as an int. A non-numeric field throws NumberFormatException
			// out of the whole search.
			population=Integer.parseInt(city.population);
			if(population>=minPopulation)
			{
				phi1=EarthMath.degToRad(city.getLatitude());
				lambda1=EarthMath.degToRad(city.getLongitude());			
				dist=EarthMath.spherical_distanceMeter(phi0, lambda0, phi1, lambda1);				
				// Distance is in meters, so the weight falls with its square. 100000 people at 10
				// km give 1e5/1e8 = 1e-3, while 1000000 at 50 km give 4e-4, so the nearer, smaller
				// city wins. Zero distance gives infinite weight. Population 0 gives 0 or NaN and
				// is never chosen.
				weight=population/(dist*dist);
				if(weight>maxWeight)
				{
					maxWeight=weight;
					maxWeightCity=city;				
				}
	
				if(dist<minDist)
				{
					minDist=dist;
					closestCity=city;				
				}
			}
		}
		
		// The closest city is only printed; the heaviest-weight city is what gets returned.
		System.out.println("  closestCity:"+closestCity);
		System.out.println("  maxWeightCity:"+maxWeightCity);
		
		
		return maxWeightCity;
	}
	public void test()
	{
		try 
		{
			this.setCitiesFileUrl("file:/c:/Users/jdoe/LITE/GIS/cities15000.txt");
			this.init();
			String[] ids=this.getCitiesList("IT");
			City c;
			for(int i=0;i<ids.length;i++)
			{
				c=this.getCityById(ids[i]);
				System.out.println("city["+i+"]:"+ids[i]+"; name:"+c.name+"; country country_code="+c.country_code);
			}
	         	           
			ArrayList list=this.searchCityNameInAlternatename("Athens");
			
			System.out.println("Athens: list:"+list);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public static void main(String[] args) 
	{
		BasicConfigurator.configure();
	    new GeoNamesCities15().test();
	}

}
