/*
 * Holds the attributes of one named feature (identifier, city, country) together with three
 * parallel lists of coordinate strings, surfaces and intersection surfaces, plus an optional list
 * of arbitrary payload objects. Callers fill the lists through the add methods, and toString walks
 * them by position, so each coordinate string needs a matching surface and intersection surface at
 * the same index.
 */
package gl.wfs;

import java.util.Vector;

public class WfsInfo{
	public String id;
	public String name;
	public String country;
	public String country_code;
	public String city;
	public String city_ascii;
	public Vector payload;
	public Vector<String> latLonCoords;
	public Vector<Double> surfaces;
	public Vector<Double> intersectionSurfaces;
	public double surface;

	public WfsInfo(String wfsName){
	  this.name=wfsName;
	  latLonCoords=new Vector<String>();
	  surfaces=new Vector<Double>();
	  intersectionSurfaces=new Vector<Double>();
	}

	/* add a payload.*/
	public void addPayload(Object item){
	  // The payload vector is created on the first add, so getNumberOfPayload and getPayload treat
	  // null as empty.
	  if(payload==null){
		  payload=new Vector();
		  }
		payload.add(item);
	}

	public int getNumberOfPayload(){
	 if(payload==null)return 0;
	 return payload.size();
	}

	public Object getPayload(int index)throws Exception{
	  if(payload==null)throw new Exception("payload is empty");
	  // Only the upper bound is checked here; a negative index reaches Vector.get, which throws
	  // its own exception.
	  if(payload.size()<=index){
		throw new Exception("payload is smaller than:"+index+". has size="+payload.size());
		}

	  return payload.get(index);
	}

	public void addLatLonCoords(String coords){
	  latLonCoords.add(coords);
	}

	public void addSurface(double value){
	  surfaces.add(value);
	}

	/**
	 * Returns the list itself, so changes made by the caller show up in this object.
	 */
	public Vector<Double> getSurface(){
	  return surfaces;
	}

	public void addIntersectionSurface(double value){
	  intersectionSurfaces.add(value);
	}

	public Vector<Double> getIntersectionSurface(){
	  return intersectionSurfaces;
	}

	@Override
	public String toString(){
	  String result="WmsInfo-name:"+name+"; id:"+id;
		result+="\nCity:"+city;
		for(int i=0; i<latLonCoords.size(); i++){
			result+="\nWmsInfo-lat-lon["+i+"]:"+latLonCoords.get(i);
			result+="\nWmsInfo-surface["+i+"]:"+surfaces.get(i)+"; class:"+surfaces.get(i).getClass().getName();
			result+="\nWmsInfo-intersectionSurface["+i+"]:"+intersectionSurfaces.get(i);

			}
	 return result;
	 }

		 public String info(){
			 String result="WmsInfo-name:"+name+"; id:"+id;
			 result+="; City:'"+city+"'";
		   return result;
		 }
}
