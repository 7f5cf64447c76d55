package gl.shapefile;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Reads an ESRI shape file (.shp) and the dBase attribute table (.dbf) beside it.<br>
 * Polygon records (type 5) are kept with their bounding box; the other records only count for
 * the indexes. dBase rows are decoded on demand, text as ISO-8859-1.
 */
public class ShapeFile
{
	private static final Logger _log = Logger.getLogger(ShapeFile.class.getName());

	// polygon records and their bounding boxes, same order
	private Vector<SHPGeometry> shapes=new Vector<SHPGeometry>();
	private Vector<SHPEnvelope> boxes=new Vector<SHPEnvelope>();

	// dBase table: whole file, header values and field descriptors
	private byte[] dbf;
	private int numRecords, headerLength, recordLength;
	private char[] fieldType;
	private int[] fieldLength, fieldDecimals;

	/**
	 * @param path the .shp file; its .dbf must have the same name
	 * @throws IOException when a file can't be read or is no shape file
	 */
	public ShapeFile(String path) throws IOException
	{
		System.out.println("ShapeFile:"+path);
		readShp(Files.readAllBytes(Paths.get(path)), path);
		readDbfHeader(Files.readAllBytes(Paths.get(path.substring(0, path.lastIndexOf('.'))+".dbf")));
		_log.debug("shapes:"+shapes.size()+"; rows:"+numRecords);
	}

	/**
	 * Main file: 100 bytes header, then records made of a big endian header (number, content
	 * length in 16 bit words) and a little endian content starting with the shape type.
	 */
	private void readShp(byte[] data, String path) throws IOException
	{
		ByteBuffer buf=ByteBuffer.wrap(data);
		if(data.length<100 || buf.getInt(0)!=9994)
			throw new IOException("not a shape file:"+path);
		int end=Math.min(data.length, buf.getInt(24)*2);
		int pos=100;
		for(int index=0;pos+8<=end;index++)
		{
			buf.order(ByteOrder.BIG_ENDIAN);
			int content=pos+8;
			pos=content+buf.getInt(pos+4)*2;
			buf.order(ByteOrder.LITTLE_ENDIAN);
			if(buf.getInt(content)!=5)
				continue;
			// polygon: box (xmin, ymin, xmax, ymax), numParts, numPoints, parts, points (x, y)
			int numParts=buf.getInt(content+36);
			int numPoints=buf.getInt(content+40);
			int pointsPos=content+44+4*numParts;
			SHPPolyLine rings=new SHPPolyLine();
			rings.numParts=numParts;
			rings.points=new Point2D.Double[numParts][];
			for(int part=0;part<numParts;part++)
			{
				int first=buf.getInt(content+44+4*part);
				int last=part+1<numParts ? buf.getInt(content+48+4*part) : numPoints;
				rings.points[part]=new Point2D.Double[last-first];
				for(int i=first;i<last;i++)
					rings.points[part][i-first]=new Point2D.Double(buf.getDouble(pointsPos+16*i), buf.getDouble(pointsPos+16*i+8));
			}
			shapes.add(new SHPPolygon(index, rings));
			boxes.add(new SHPEnvelope(buf.getDouble(content+4), buf.getDouble(content+20), buf.getDouble(content+28), buf.getDouble(content+12)));
		}
	}

	/**
	 * dBase header: record count at 4, header and record lengths at 8 and 10, then 32 bytes
	 * field descriptors (type at 11, length at 16, decimal count at 17) up to a 0x0D byte.
	 */
	private void readDbfHeader(byte[] data)
	{
		dbf=data;
		ByteBuffer buf=ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		numRecords=buf.getInt(4);
		headerLength=buf.getShort(8) & 0xffff;
		recordLength=buf.getShort(10) & 0xffff;
		int numFields=0;
		while(data[32+32*numFields]!=0x0D)
			numFields++;
		fieldType=new char[numFields];
		fieldLength=new int[numFields];
		fieldDecimals=new int[numFields];
		for(int f=0;f<numFields;f++)
		{
			fieldType[f]=(char) data[32+32*f+11];
			fieldLength[f]=data[32+32*f+16] & 0xff;
			fieldDecimals[f]=data[32+32*f+17] & 0xff;
		}
	}

	/**
	 * @return the polygon records whose bounding box meets the envelope (edges included)
	 */
	public SHPGeometry[] getMatchingSHPForRect(SHPEnvelope env)
	{
		Vector<SHPGeometry> match=new Vector<SHPGeometry>();
		for(int i=0;i<boxes.size();i++)
		{
			SHPEnvelope box=boxes.get(i);
			if(box.west<=env.east && box.east>=env.west && box.south<=env.north && box.north>=env.south)
				match.add(shapes.get(i));
		}
		return match.toArray(new SHPGeometry[match.size()]);
	}

	/**
	 * @param index zero based record index
	 * @return the fields of the .dbf row: text as String, numbers as Integer (whole value of a
	 * field without decimals) or Double, null for an empty number
	 * @throws Exception when there is no such row
	 */
	public Vector getRow(int index) throws Exception
	{
		if(index<0 || index>=numRecords)
			throw new Exception("no row:"+index+"; rows:"+numRecords);
		Vector row=new Vector();
		// each record starts with its deletion flag
		int pos=headerLength+index*recordLength+1;
		for(int f=0;f<fieldType.length;f++)
		{
			String text=new String(dbf, pos, fieldLength[f], "ISO-8859-1").trim();
			pos+=fieldLength[f];
			if(fieldType[f]!='N' && fieldType[f]!='F')
				row.add(text);
			else if(text.length()==0)
				row.add(null);
			else
			{
				double value=Double.parseDouble(text);
				if(fieldType[f]=='N' && fieldDecimals[f]==0 && value==(int) value)
					row.add(Integer.valueOf((int) value));
				else
					row.add(Double.valueOf(value));
			}
		}
		return row;
	}
}
