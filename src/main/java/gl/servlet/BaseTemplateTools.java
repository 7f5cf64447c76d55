/*
 * Collects small conversion helpers that templates call on one shared instance. They cover number
 * and string conversions, numbered string ranges, sorting and copying between arrays, lists and
 * enumerations, unwrapping Jython-wrapped lists of strings, the current time, and URL or form
 * decoding. The methods keep no state. The only call between them is stringEnumerationToArray,
 * which sorts through sortStringArray.
 */
package gl.servlet;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;

import org.python.core.PyInteger;
import org.python.core.PyJavaInstance;
import org.python.core.PyString;

public class BaseTemplateTools {
 	
  public BaseTemplateTools () {
    super();
    }
 	
  public String intToString(int i)  {
    return ""+i;
    }
 	
  
  /**
   * Integer.parseInt throws NumberFormatException for text that is not a decimal int.
   */
  public int StringToInt(String is)  {
    return Integer.parseInt(is);
    }
  
  /**
   * return a String array "0" .. "n-1"
   *
   * @param n int
   * @return String[]
   */
  public String[] intToRangeI (int n) {
    // For n = 3 this yields {"0", "1", "2"}; n = 0 gives an empty array and a negative n throws
    // NegativeArraySizeException.
    String res[] = new String[n];
    for (int i = 0; i < n; i++) {
      res[i] = ""+i ;
    }
    return res;
  }
  
  /**
   * return a String array "0" .. "n-1"
   *
   * @param is the number n as a String
   * @return String[]
   */
  public String[] intToRangeS (String is) {
    int n = Integer.parseInt(is);
    String res[] = new String[n];
    for (int i = 0; i < n; i++) {
      res[i] = ""+i;
    }
    return res;
  }
  
  public boolean StringToBoolean(String s)  {
    // Comparison ignores case, so "TRUE" gives true; any other text gives false and null throws
    // NullPointerException.
    if ((s.toLowerCase()).equals("true")) {
      return true;
    }
    return false;
    }
  public final int stringArrayLength(String[] s) {
    return s.length;
  }

  public final int objectArrayLength (Object[] s) {
    if (s != null) {
    return s.length;
    } else {
      // Returns -1 for null so a template can tell a missing array from an empty one.
      return -1;
    }
  }

  public String[] sortStringArray(String[] in) {
    // Sorts the caller's array in place and returns that same array.
    Arrays.sort(in);
    return in;
    }
  public String[] reverseSortStringArray(String[] in) {
    // The input is sorted in place first, then copied backwards, so {"b", "a", "c"} leaves the
    // input as {"a", "b", "c"} and returns {"c", "b", "a"}.
    Arrays.sort(in);
    String r[] = new String[in.length];
      for (int i=0; i<in.length; i++) {
        r[in.length-i-1] = in[i];
      }
    return r;
    }

  public String[] stringArrayListToArray(ArrayList a) {
    String array[] = new String[a.size()];
    for (int i = 0; i < array.length; i++) {
      array[i] = (String) a.get(i);
      }
    // The copied strings are returned in ascending order, not list order.
    Arrays.sort(array);
    return array;
    }

  public Object[] enumerationToArray(Enumeration en) {
    int n = 0;
    ArrayList arrayList=new ArrayList();
    // n counts the elements as the enumeration is drained, fixing the size of the result array.
    for (;en.hasMoreElements();n++) {
      Object o = en.nextElement();
      arrayList.add(o);
    }
    Object[] os=new Object[n];
    for (int i=0;i<n;i++) {
      os[i]=arrayList.get(i);
    }
    return os;
    }

  public Object[] arrayListToArray (ArrayList al) {
	    Object[] os=new Object[al.size()];
	    for (int i=0;i<al.size();i++) {
	      os[i]=al.get(i);
	    }
	    return os;
	    }
  
  public ArrayList arrayToArrayList (Object[] o) {
	    ArrayList arrayList = new ArrayList();
	    
	    for (int i=0;i< o.length;i++) {
	      arrayList.add(o[i]);
	    }
	    return arrayList;
	    }

  
  
  public String[] objectArrayToStringArray(Object[] al) {
    String[] os=new String[al.length];
    for (int i=0;i<al.length;i++) {
      os[i]=(String)al[i];
    }
    return os;
    }

  public String getStringArrayValue(String[] o, int i) {
 	 return o[i];
  }
  
  public String[] stringEnumerationToArray(Enumeration en){
    int n = 0;
    ArrayList arrayList=new ArrayList();
    for (; en.hasMoreElements(); n++) {
      Object o = en.nextElement();
      arrayList.add(o);
      }
    String[] os=new String[n];
    for (int i=0;i<n;i++) {
      os[i]=(String)arrayList.get(i);
      }
    return sortStringArray(os);
    }
  public ArrayList pyStringArrayToStringArrayList(Object object) {
    ArrayList arrayList=new ArrayList();
    if(object instanceof PyJavaInstance){
		PyJavaInstance pyJavaInstance=(PyJavaInstance)object;
		// Calls size and get on the wrapped Java list through Jython's invoke; each element must
		// come back as a PyString or the cast fails.
		PyInteger pySize=(PyInteger)pyJavaInstance.invoke("size");
        int size=pySize.getValue();
        pyJavaInstance.invoke("toArray").__tojava__(Object.class);
        for(int i=0;i<size;i++){
        	PyString pyString=(PyString)pyJavaInstance.invoke("get",new PyInteger(i));
        	arrayList.add(pyString.toString());
           }
        }
    // Anything that is not a PyJavaInstance yields an empty list.
    return arrayList;
    }

    public String[] pyStringArrayToStringArray(Object object){
      ArrayList arrayList=new ArrayList();
	  if(object instanceof PyJavaInstance){
		PyJavaInstance pyJavaInstance=(PyJavaInstance)object;
		PyInteger pySize=(PyInteger)pyJavaInstance.invoke("size");
	    int size=pySize.getValue();
	    pyJavaInstance.invoke("toArray").__tojava__(Object.class);
	    for(int i=0;i<size;i++){
	     	PyString pyString=(PyString)pyJavaInstance.invoke("get",new PyInteger(i));
	     	arrayList.add(pyString.toString());
	        }
	    }
	    Iterator it = arrayList.iterator();
	    String[] result = new String[arrayList.size()];
	    int n=0;
	    while (it.hasNext()){
	    	String entry = (String)it.next();
	    	result[n++] = entry;
	    }
	    return result;
	 }


  public long getDateTime () {
	return new Date().getTime();  
  }  

  public boolean isNull(Object o) {
	  if (o == null) {
		  return true;
	  } else {
		  return false;
	  }
  }
  
  public String urlEncode (String s) {
	  // The single-argument forms use the platform default charset.
	  return URLEncoder.encode(s);
  }
  
  public String urlDecode (String s) {
	  return URLDecoder.decode(s);
  }

  /**
   * Turns '+' into a space and each "%XX" hex pair into one char, copying everything else
   * unchanged.
   */
  public String formDecode (String s) throws Exception {
	    StringBuffer sb = new StringBuffer();
	    for (int i=0; i<s.length(); i++) {
	        char c = s.charAt(i);
	        switch (c) {
	            case '+':
	                sb.append(' ');
	                break;
	            case '%':
	                try {
	                    // For "a%41b" the two digits "41" parse to 'A' and i skips past them; a
	                    // short or non-hex escape such as "%4" or "%zz" raises
	                    // IllegalArgumentException.
	                    sb.append((char)Integer.parseInt(
	                                              s.substring(i+1,i+3),16));
	                    i += 2;
	                } catch (NumberFormatException | IndexOutOfBoundsException e) {
	                    throw new IllegalArgumentException();
	                }
	                break;
	            default:
	                sb.append(c);
	                break;
	        }
	    }

	    return new String(sb.toString());
  }
  
} // BaseTemplateTools
