/*
 * Loads a table of country records from a text file, keyed by country name, and answers lookups
 * between names, ISO codes and Country objects. The table is empty until init() is called. init()
 * reads either the classpath resource or the URL given to setCountryFileUrl. Each accepted line
 * becomes one Country stored under its Country field. The lookups are name-to-record, name-to-ISO,
 * ISO-to-name and a sorted name list, and all of them read the one countries table that the load
 * filled.
 */
package gl.gis;

import gl.utilities.Util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

public class CountryInfo {

	private static final Logger _log = Logger.getLogger(CountryInfo.class.getName());

	/**
	 * Classpath location read by parseRessourceInputStream when no URL has been set.
	 */
	private String RESSOURCE_COUNTRY_INFO_FILE = "/gl/gis/ressources/geoNames/countryInfo.txt";

	/**
	 * Stays null unless setCountryFileUrl is called. While null, init() loads the bundled
	 * resource. Once it is set, init() opens this string as a java.net.URL instead.
	 */
	private String countryFileUrlString = null;

	// country name to Country
	private Hashtable<String, Country> countries;
	/**
	 * Alternative-name table consulted by getIsoFromCountryName only when the name is not a key of
	 * countries.
	 */
	private Hashtable<String, String> LUT = new Hashtable<String, String>();

	/**
	 * Only read by the tokenizer-based parser, where it turns on token-by-token tracing.
	 */
	public boolean debug = false;

	public CountryInfo() {
		countries = new Hashtable<String, Country>();
	}

	/**
	 * Takes effect only if called before init(), because the source is chosen when the load runs.
	 */
	public void setCountryFileUrl(String url) {
		countryFileUrlString = url;
	}

	public void setDebug(boolean b) {
		debug = b;
	}

	/**
	 * Any failure is only printed. The table keeps whatever rows were stored before the exception,
	 * so a caller cannot tell a partial load from a full one.
	 */
	public void init() {
		try {
			parseRessourceInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void parseRessourceInputStream() throws Exception {
		// Both branches fill the same countries table through a line parser that is identical
		// apart from how the stream is opened.
		if (countryFileUrlString == null) {
			System.out.println("load ressource from class loader");
			InputStream in = getClass().getResourceAsStream(RESSOURCE_COUNTRY_INFO_FILE);
			System.out.println("parseRessourceInputStream:" + in);
			parseInputStream(countries, in);
		} else {
			System.out.println("load ressource from url");
			URL url = new URL(countryFileUrlString);
			parseUrlInputStream(countries, url);
		}
	}

	/* return null is not found */
	public String getCountryNameFromIso(String iso) throws Exception {
		// Linear scan over all names, comparing each record's ISO field. If two records share an
		// ISO code, the one found first in Hashtable iteration order wins, and that order is
		// unspecified. A null iso never matches, so the result is null.
		String result = null;
		Iterator it = countries.keySet().iterator();
		while (it.hasNext()) {
			String name = ((String) it.next());
			Country c = countries.get(name);
			if (c.ISO.equals(iso)) {
				result = name;
				break;
			}
		}
		return result;
	}

	/* return null is not found */
	public Country getCountryFromCountryName(String country) throws Exception {
		Country result = null;
		// Hashtable rejects null keys, so a null country name throws NullPointerException here
		// instead of returning null.
		if (countries.containsKey(country)) {
			result = countries.get(country);
		}
		return result;
	}
	
	
	/* throws if the country is neither known nor in the lookup table */
	public String getIsoFromCountryName(String country) throws Exception {
		String result = null;
		Country c;

		// A name that is a key of countries returns its record's ISO field. A name that is neither
		// a key of countries nor a key of LUT throws.
		if (countries.containsKey(country)) {
			c = countries.get(country);
			result = c.ISO;
		} else {
			System.err.println("getIsoFromCountryName: country not found:"
					+ country);
			if (!LUT.containsKey(country)) {
				throw new Exception("country not found:" + country);
			} else {
				c = countries.get(LUT.get(country));
			}
		}
		return result;
	}

	private void parseInputStream(Hashtable info, InputStream stream) throws Exception {
		// The file is decoded as UTF-8 regardless of the platform default charset.
		BufferedReader in = new BufferedReader(new InputStreamReader(stream,"UTF-8"));
		String readLine;
		while ((readLine = in.readLine()) != null) {

			String firstChar = readLine.substring(0, 1);
			// Lines starting with '#' or '"' are skipped as header or comment lines. Every other
			// line goes to the Country constructor, and a later line with the same country name
			// replaces the earlier entry.
			if (!firstChar.equals("#") && !firstChar.equals("\"")) {
				// Lu: 'GB United Kingdom London EU 242900000 567264000454 62041524 EU GBP Pound 2635 BE IE
				Country c = new Country(readLine);
				info.put(c.Country, c);

			}
		}
	}

	private void parseUrlInputStream(Hashtable info, URL url) throws Exception {
		// Same line rules as parseInputStream. The only difference is that the bytes come from
		// url.openStream().
		BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(),"UTF-8"));
		String readLine;
		while ((readLine = in.readLine()) != null) {

			String firstChar = readLine.substring(0, 1);
			if (!firstChar.equals("#") && !firstChar.equals("\"")) {
				// Lu: 'GB United Kingdom London EU 242900000 567264000454 62041524 EU GBP Pound 2635 BE IE
				Country c = new Country(readLine);
				info.put(c.Country, c);

			}
		}
	}

	private void parseInputStream_NOT_USED(Hashtable info, InputStream in)
			throws Exception {
		if (debug)
			System.out.println("in:" + in);
		// Rebuilds each line from StreamTokenizer tokens. A tab becomes '|' unless it is the first
		// thing on the line. Space and the listed punctuation are made ordinary characters, so
		// they are appended verbatim.
		Reader r = new BufferedReader(new InputStreamReader(in));
		StreamTokenizer st = new StreamTokenizer(r);
		st.eolIsSignificant(true);
		st.ordinaryChar('\t'); // tabulation
		st.ordinaryChar(' ');
		st.ordinaryChar('#');
		st.ordinaryChar('\'');
		st.ordinaryChar('\\');
		st.ordinaryChar('^');
		st.ordinaryChar('{');
		st.ordinaryChar('|');
		st.ordinaryChar('(');
		st.ordinaryChar(')');
		st.ordinaryChar('*');
		st.ordinaryChar('?');
		st.ordinaryChar('@');
		st.ordinaryChar(':');

		String line = "";
		String token = "";
		boolean first = false;
		boolean inComment = false;
		int numProblems = 0;
		Vector problems = new Vector();
		boolean end = false;
		while (!end && st.nextToken() != StreamTokenizer.TT_EOF) {
			switch (st.ttype) {
			case StreamTokenizer.TT_EOL:
				// At each end of line the collected text is split on '|'. Only lines with exactly
				// 16 fields become a Country. Other lines are recorded as "fieldCount :line" in
				// problems, which is printed at the end when debug is set.
				String[] toks = Util.tokenize(line, "|", true);
				if (toks.length == 16) {
					if (debug)
						System.out.println("\n\nLu: '" + line + "'\n num tokens:" + toks.length);
					Country c = new Country(line);
					info.put(c.Country, c);
				} else {
					if (debug)
						System.err.println("\n\nLu: '" + line + "'\n num tokens:" + toks.length);
					problems.add("" + toks.length + " :" + line);
					numProblems++;
				}
				line = "";
				token = "";
				inComment = false;
				first = true;
				if (debug)
					System.out.flush();
				break;
			case StreamTokenizer.TT_EOF:
				if (debug)
					System.out.println("EOF ");
				if (debug)
					System.out.flush();
				end = true;
				break;
			case StreamTokenizer.TT_NUMBER:
				first = false;
				if (debug)
					System.out.println("number :" + st.nval);
				token = "" + st.nval;
				line += token;
				if (debug)
					System.out.flush();
				break;
			case StreamTokenizer.TT_WORD:
				first = false;
				if (debug)
					System.out.println("word :" + st.sval);
				token = st.sval;
				line += token;
				if (debug)
					System.out.flush();
				break;
			case '|':
				if (debug)
					System.out.println("char: 124");
				first = false;
				line += getCharFromToken(st.ttype);
				if (debug)
					System.out.flush();
				break;
			case '\t':
				first = false;
				// A leading tab adds no separator, so an empty first column does not produce a
				// leading empty field.
				if (line.length() > 0) {
					line += "|";
				}
				break;
			case ' ':
				if (debug)
					System.out.println("char: 32");
				first = false;
				line += getCharFromToken(st.ttype);
				if (debug)
					System.out.flush();
				break;
			case '\'':
				if (debug)
					System.out.println("char: 39");
				first = false;
				line += getCharFromToken(st.ttype);
				if (debug)
					System.out.flush();
				break;
			case '\\':
				if (debug)
					System.out.println("char: 92");
				first = false;
				line += getCharFromToken(st.ttype);
				if (debug)
					System.out.flush();
				break;
			case '^':
				if (debug)
					System.out.println("char: 94");
				first = false;
				line += getCharFromToken(st.ttype);
				if (debug)
					System.out.flush();
				break;
			case '{':
				if (debug)
					System.out.println("char: 123");
				first = false;
				line += getCharFromToken(st.ttype);
				if (debug)
					System.out.flush();
				break;
			case ',':
				if (debug)
					System.out.println("char: ,");
				first = false;
				line += ",";
				if (debug)
					System.out.flush();
				break;
			case '@':
				if (debug)
					System.out.println("char: 64");
				first = false;
				line += getCharFromToken(st.ttype);
				if (debug)
					System.out.flush();
				break;
			case '?':
				if (debug)
					System.out.println("char: 63");
				first = false;
				line += getCharFromToken(st.ttype);
				if (debug)
					System.out.flush();
				break;
			case ':':
				if (debug)
					System.out.println("char: 58");
				first = false;
				line += getCharFromToken(st.ttype);
				if (debug)
					System.out.flush();
				break;
			case '(':
				if (debug)
					System.out.println("char: 40");
				first = false;
				line += getCharFromToken(st.ttype);
				if (debug)
					System.out.flush();
				break;
			case ')':
				if (debug)
					System.out.println("char: 41");
				first = false;
				line += getCharFromToken(st.ttype);
				if (debug)
					System.out.flush();
				break;
			case '*':
				if (debug)
					System.out.println("char: 42");
				first = false;
				line += getCharFromToken(st.ttype);
				if (debug)
					System.out.flush();
				break;
			case '#':
				if (debug)
					System.out.println("char: 35");
				first = false;
				line += getCharFromToken(st.ttype);
				if (debug)
					System.out.flush();
				break;
			default:
				first = false;
				String lettre = getCharFromToken(st.ttype);
				if (debug)
					System.out.println("st.ttype:" + st.ttype + ":" + st.sval + ":" + st);
				line += lettre;
				if (debug)
					System.out.flush();
			}
		}
		in.close();
		if (debug)
			System.out.println("parsing done; num problems:" + numProblems);
		for (int i = 0; i < problems.size(); i++) {
			if (debug)
				System.out.println(" " + i + ":" + (String) problems.get(i));
		}
	}

	/**
	 * Turns a token type, which is the character code for ordinary characters, back into a
	 * one-character string. For example, 124 gives "|".
	 */
	private String getCharFromToken(int codeASCII) {
		char[] lettre = new char[1];
		lettre[0] = (char) codeASCII;
		return new String(lettre);
	}

	public String[] getCountryList() {
		// Copies the keys into an array and sorts them by String natural order, so uppercase sorts
		// before lowercase. An empty table gives an empty array.
		String[] names = new String[countries.keySet().size()];

		Iterator it = countries.keySet().iterator();
		int i = 0;
		while (it.hasNext()) {
			names[i] = (String) it.next();
			i++;
		}
		Arrays.sort(names);
		return names;
	}

	public void test() {
		try {
			// Loads the table, then prints every name with its ISO code. Every name comes from
			// countries itself, so each lookup takes the direct branch. The first exception stops
			// the loop.
			init();
		String[] names = getCountryList();
		String iso = null;
		for (int i = 0; i < names.length; i++) {
			iso = getIsoFromCountryName(names[i]);
			System.out.println("country[" + i + "]: name=" + names[i] + "; iso="+ iso);
		}} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		// Sets up a console log4j configuration before the demo runs.
		BasicConfigurator.configure();
		new CountryInfo().test();
	}
}
