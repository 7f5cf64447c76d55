package gl.gis;

import gl.geometry.PolygonUtils;
import gl.shapefile.Polygon1000;
import gl.shapefile.SHPEnvelope;
import gl.shapefile.SHPGeometry;
import gl.shapefile.SHPPolyLine;
import gl.shapefile.SHPPolygon;
import gl.shapefile.ShapeFile;
import gl.shapefile.Utils;
import gl.wfs.WfsInfo;

import java.awt.Polygon;
import java.awt.geom.Area;
import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * This class does the conversion WFS global envelop(bounding box) to countries list included/overlapped<br>
 * This class integer Polygon to countries<br>
 * Parsed the main .shp file then analyzed the .dbf file (containing the attributes of the shapes) specifying country name<br>
 * (Initially designed to be used with integer polygons and latLon units*1000. not sure it is working with something else)<br>
 * TODO : include intersection percentage calculation purpose
 */
public class PolygonToCountries
{	
	private static final Logger _log = Logger.getLogger(PolygonToCountries.class.getName());
	private String RESSOURCE_WORLD_SHAPE_FILE="ressources/worldCountries/ne_10m_admin_0_countries.shp";

	private String FILE_WORLD_BORDER_FILE="C:/Users/jdoe/LITE/GIS/TM_WORLD_BORDERS-0.3.shp";
		
	// To configure, URL to the shape file : .shp
	private String shapeFileUrlString=null;
	
	private ShapeFile shapeFile=null;
	
	/**
	 * Must be set through setWantedFieldIndex before resolving. With the default -1, the row
	 * lookup throws.
	 */
	private int wantedFieldIndex=-1;
	
	// debug outputs
	public boolean debug=false;
	
	/**
	 * Intialization step of the shape file
	 * The url of shape file must be set before that function is called
	 * @throws Exception
	 */
	public void init() throws Exception
	{
		// read directly the shape file (.shp) and its content 
		this.loadShape();
	}
	
	/**
	 * Set the url of the shape file to read and analyze<br>
	 * @param fileUrl
	 */
	public void setShapeFileUrl(String fileUrl)
	{
		this.shapeFileUrlString=fileUrl;
		
		System.out.println("setShapeFileUrl:"+fileUrl);
	}
		
	/**
	 * Enables the debug outputs
	 * @param flag
	 */
	public void setDebug(boolean flag)
	{
		this.debug=flag;
	}
	
	/**
	 * Load the shape file
	 * @throws Exception
	 */
	private void loadShape() throws Exception 
	{	
		if(this.shapeFileUrlString==null)
		{
			throw new Exception("shapeFileUrlString not set");
		}
		
		System.out.println("loadShape:"+this.shapeFileUrlString);
		
		shapeFile=new ShapeFile(this.shapeFileUrlString);
	}
	
	
	
	public void setWantedFieldIndex(int index)
	{
		this.wantedFieldIndex=index;
	}

	/**
	 * @param shpEnvelope
	 * @return a table with key=value of the wanted field and object=wfsInfo
	 * @throws Exception
	 */
	public Hashtable<String, WfsInfo> resolveSHPEnvelope(SHPEnvelope shpEnvelope) throws Exception
	{
		Hashtable<String, WfsInfo> wfsInfo=new Hashtable<String, WfsInfo>();
		
		// get the possible SHPGeometry objects from the z order shape sorting
		SHPGeometry[] match=shapeFile.getMatchingSHPForRect(shpEnvelope);
		
		// test if the shapes really intersects and does the statistics
		for(int i=0;i<match.length;i++)
		{			
			if(debug)
			{
				System.out.println("\n\n SHPGeometry["+i+"]:"+match[i].toString());
				System.out.println(" info:"+shapeFile.getRow(match[i].index));
			}
			
			Hashtable<String, WfsInfo> anotherWfsInfo= testShapeIntersection(shpEnvelope, match[i], shapeFile.getRow(match[i].index), this.wantedFieldIndex);
			
			// populate the wfs array
			Iterator it=anotherWfsInfo.keySet().iterator();
			String key;
			while(it.hasNext())
			{
				key=(String)it.next();
				
				// A key must come from a single matched shape. A value already produced by an
				// earlier shape aborts the whole call instead of merging.
				if(wfsInfo.containsKey(key))
				{
					throw new Exception("strange: country already in wfsInfo results:"+key);
				}
				wfsInfo.put(key, anotherWfsInfo.get(key));
			}		
		}
		
		return wfsInfo;
	}
	
	/**
	 * The two polygon defined in ENVELOPE (WFS) and SHAPE (shape file) are integer based<br>
	 * @param refAreabbox The WFS BBOX 
	 * @param testedShapes
	 * @param dbfRowFields
	 * @param theWantedFieldIndex
	 * @return <Hashtable countries : WFS info>
	 * @throws Exception
	 */
	public Hashtable<String, WfsInfo> testShapeIntersection(SHPEnvelope refAreabbox, SHPGeometry testedShapes, Vector dbfRowFields, int theWantedFieldIndex) throws Exception
	{
		if(debug)
			System.out.println("testShapeIntersection on area:"+Utils.shpEnvelopeToPolygonLatLonString(refAreabbox)+"\n wanted info at index:"+theWantedFieldIndex);
		
		// Build the Polygon1000 of reference bbox
		Polygon1000 polyArea1000 = Utils.sHPEnvelopeToPolygon1000(refAreabbox);		
		Area area1=new Area(polyArea1000);		
		
		Hashtable<String, WfsInfo> countriesWfs=new Hashtable<String, WfsInfo>();
				
		// check SHPPloygon type
		//TODO: proper polygon log tracing when SHPEnvelop checking
		switch(testedShapes.type)
		{
		// Type 5 is the shapefile Polygon type. Any other type falls through and yields an empty
		// table.
		case 5: 
				SHPPolygon shpPloygon=(SHPPolygon)testedShapes;
				SHPPolyLine ringLine=shpPloygon.getRings();	
				
				// get the name from the field of the table
				Object o=dbfRowFields.get(theWantedFieldIndex);
				
				// The field value becomes the result key, so a numeric field is keyed by its
				// decimal text, e.g. Integer 4 gives "4".
				String countryName=null;
				if(o instanceof String)
					countryName=(String)o;
				else if(o instanceof Integer)
					countryName=""+(Integer)o;
				else if(o instanceof Float)
					countryName=""+(Float)o;
				else if(o instanceof Double)
					countryName=""+(Double)o;
				else
					throw new Exception("Unsupported field object type:"+o.getClass());
				
				/* TODO: RELATE FEW CASES:
					- FR :overseas regions
					- SPAIN
					- Netherlands
					- denmark/Greenland/Faroe islands
				*/
		
				//TODO: is ringLine.numParts correctly handled???
				if(debug)
					System.out.println("## ringLine.numParts:"+ringLine.numParts);
				// Each ring is tested on its own. Rings of one shape that hit the box all add to
				// the same entry.
				for(int numPart=0;numPart<ringLine.numParts;numPart++)
				{
					int ringPoints=ringLine.points[numPart].length;
					Polygon1000 polyShape1000=new Polygon1000();
					double lat,lon;
					for(int numPoint=0;numPoint<ringPoints;numPoint++)
					{
						// conversion of lat lon deg to degInt*1000
						// TODO verify longitude convention				
						lat=ringLine.points[numPart][numPoint].y;
						lon=ringLine.points[numPart][numPoint].x;
						
						// Scaling by 1000 and then casting truncates toward zero, e.g. lon
						// 20.5461407 becomes 20546. Detail finer than 0.001 degree is lost, and
						// the box must use the same scale.
						polyShape1000.addPoint((int) (lon*1000), (int) (lat*1000));
					}
					
					if(debug)
						System.out.println("Polygon["+numPart+"]:"+Utils.polygonToLatLong1000(polyShape1000));
					
					Area area2=new Area(polyShape1000);
				
					// intersect changes area2 in place. Because it is rebuilt for each ring,
					// polyShape1000 stays intact for the statistics below.
					area2.intersect(area1);
					
					if(area2.isEmpty())
					{
						// no intersection
						if(debug)
							System.out.println("Pas d'intercection");
					}else
					{
						// intersection: discriminate polygon, aggregate statistics
						if(debug)
							System.out.println("intercection");
						
						// Dividing by 1000000 undoes the factor of 1000 on both axes, giving
						// square degrees: a 2000 by 3000 scaled rectangle gives 6.0.
						double surface=PolygonUtils.PolygonArea(polyShape1000)/1000000.0;
						
						Polygon polyIntersect= PolygonUtils.areaToPolygon(area2);
						
						double surfaceIntersect=PolygonUtils.PolygonArea(polyIntersect)/1000000.0;
						
						if(debug)
							System.out.println("   polygon surface:"+surface+"; surface2:"+surfaceIntersect);
						
						if(countriesWfs.containsKey(countryName))
						{
							// The whole ring's coordinates are stored, not only the part that
							// overlaps the box.
							countriesWfs.get(countryName).addLatLonCoords(Utils.polygonToLatLong1000(polyShape1000));
						}else
						{
							WfsInfo wmsInfo=new WfsInfo(countryName);
							wmsInfo.addLatLonCoords(Utils.polygonToLatLong1000(polyShape1000));
							countriesWfs.put(countryName, wmsInfo);
						}						 
							
						// Surfaces accumulate over every intersecting ring that has the same key.
						countriesWfs.get(countryName).addSurface(surface);
						if(debug)
							System.out.println(" polygon:"+Utils.polygonToLatLong1000(polyShape1000));		
						
						countriesWfs.get(countryName).addIntersectionSurface(surfaceIntersect);
						if(debug)
							System.out.println(" polygon of intersection:"+Utils.polygonToLatLong1000(polyShape1000));	
					}
				}
								
				//TODO : check point in polygon
				break;
		}
		
		Iterator it= countriesWfs.keySet().iterator();
		while(it.hasNext())
		{
			String key=(String)it.next();
			System.out.println("a match:"+countriesWfs.get(key).toString());
		}
		
		return countriesWfs;
		
	}
	
	public void test()
	{
		try 
		{		
			this.setShapeFileUrl(FILE_WORLD_BORDER_FILE);
			this.setWantedFieldIndex(4); // -> "cntry_name"
			
			this.init();
			
			//test town holderserat (SHOULD BE Sweden+finland:
			// 20.54614070 20.92718656 64.49361022 63.55796391
			double ouest=20.5461407;
			double east=20.92718656;
			double north=64.49361022;
			double south=63.55796391;
			SHPEnvelope shpEnvelope=new SHPEnvelope(ouest, east, north, south);			
			
			Hashtable<String, WfsInfo> wfsInfo=this.resolveSHPEnvelope(shpEnvelope);
			
			// Keys are sorted so the printed results and the written file follow key order.
			List<String> tmp = Collections.list(wfsInfo.keys());
			Collections.sort(tmp);
			Iterator<String> it=tmp.iterator();
			String key;
			WfsInfo info;
			int i=0;
			// Sized from the same table, so every key fills exactly one slot.
			String town[]=new String[wfsInfo.keySet().size()];
			while(it.hasNext())
			{
				key=it.next();	
				info=wfsInfo.get(key);
				town[i]=info.name;
				System.out.println(" #### result["+i+"]:\n"+info.toString());
				i++;
			}
			
			// write the towns in a result file
		    String outputFile="c:/Users/jdoe/test/towns.txt";
			FileWriter writer = new FileWriter(new File(outputFile));
			for (i=0;i<town.length;i++)
			{
			    writer.write(town[i]+"\n");
			}
			writer.flush();
			writer.close();		
			
			System.out.println(" towns written in file:"+outputFile);
			
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public static void main(String[] args) 
	{	
		BasicConfigurator.configure();
	    new PolygonToCountries().test();
	}

}
