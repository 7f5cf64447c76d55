package gl.shapefile;

/**
 * A polygon record (shape type 5), its rings kept as the parts of a SHPPolyLine.
 */
public class SHPPolygon extends SHPGeometry
{
	private SHPPolyLine rings;

	public SHPPolygon(int index, SHPPolyLine rings)
	{
		this.type=5;
		this.index=index;
		this.rings=rings;
	}

	public SHPPolyLine getRings()
	{
		return rings;
	}
}
