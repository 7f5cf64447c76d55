package gl.shapefile;

/**
 * One record of a shape file: its shape type (5 for a polygon) and its zero based index,
 * which is also the index of its row in the .dbf table.
 */
public class SHPGeometry
{
	public int type;
	public int index;
}
