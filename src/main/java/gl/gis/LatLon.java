package gl.gis;

/**
 * Basic Latitude/Longitude convenience class.
 * TODO coordinates conversion from strings (DMS , DM) to decimal 
 */
public class LatLon
{
	// positive north, positive east
    public double lat;
    public double lon;
       
    public LatLon() 
    {	
    }

    public LatLon(double lat, double lon) 
    {
        this.lat = lat;
        this.lon = lon;
    }

    /**
     * Builds a new instance from the two fields. Object.clone is not called, so Cloneable is not
     * needed.
     */
    @Override
    public final LatLon clone()
    {
    	return new LatLon(this.lat,this.lon);
    }
    
    @Override
    public String toString() 
    {
        return "lat="+lat+" lon="+lon;
    }
}
