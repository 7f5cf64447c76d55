package gl.storage;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds a list of Class items.
 * To used these to conditionally
 * manage loaded classes such as servlets.
 * Call addClass to add a Class.
 * Set/Get fields to track the Class status.
 */
public class ClassStorage {
    
    
    /**
     * Keyed by name. Every accessor below needs the name to be present; an unknown name gives
     * NullPointerException.
     */
    private Hashtable classList;

    public ClassStorage() {
        classList = new Hashtable();
    }
    
    
    /** 
     * Add a class item. If class already present, it is replaced. */
    public void addClass(String name, Class aclass, String source, String subSource) {
        
        System.out.println("ClassStorage: add class:'" + name + "' from source:'" + source + "' and subSource:'" + subSource + "'");
        ClassItem tmp = new ClassItem (name, aclass, source, subSource);
        // Put replaces any earlier item with the same name, along with its description and valid
        // flag.
        classList.put(name, tmp);
    }
    
    /** Get the class object. */
    public Class getAClass(String name){
        return ((ClassItem)classList.get(name)).getAClass();
    }
    
    /** Set the class object. */
    public void setAclass(String name, Class aclass){
        ((ClassItem)classList.get(name)).setAClass(aclass);
    }
    
    /**
     * An unknown name throws NullPointerException before anything is removed.
     */
    public void removeClass(String name){
        ClassItem tmp = (ClassItem)classList.get(name);
        tmp.setAClass(null);
        classList.remove(name);
        tmp = null;
        
    }
    
    /**
     * False until setValid is called, because the flag defaults to false.
     */
    public boolean isValid(String name){
        return ((ClassItem)classList.get(name)).getValid();
    }
    
    public void setValid(String name, boolean valid){
        ((ClassItem)classList.get(name)).setValid(valid);
    }

    /**
     * Resets the class to alternate class object.
     * @param name
     * @param aclass
     */
    public void reloadClass(String name, Class aclass) {
        
        ((ClassItem)classList.get(name)).setAClass(aclass);
    }
    
     /**
     * Get source where class was loaded from. ie ZIP path, jar path, or bean name
     */
    public String getSource(String name) {
        
        
        return ((ClassItem)classList.get(name)).getSource();
     
    }
    
     /**
     * Get subSource where class was loaded from. ie: phase name.
     */
    public String getSubSource(String name) {
        
        
        return ((ClassItem)classList.get(name)).getSubSource();
     
    }
    
    /**
     * Get description of class.
     */
    public String getDescription(String name) {
        
        return ((ClassItem)classList.get(name)).getDescription();
     
    }
    
    /**
     * Set the description of the class
     */
    public void setDescription(String name, String description) {
        
        ((ClassItem)classList.get(name)).setDescription(description);
    }
    
    /**
     * Get class name from description.
     */
    public String getNameFromDescription(String description) throws Exception {
        
        // Linear scan. On duplicate descriptions, the name returned depends on Hashtable order.
        Enumeration e = classList.elements();
        while (e.hasMoreElements()){
            
            ClassItem tmp = (ClassItem)e.nextElement();
            // Defaults to "", so an empty description matches every item that was never described.
            String descr = tmp.getDescription();
            String name = tmp.getName();
            // A null description argument throws NullPointerException.
            if (descr.compareTo(description) == 0) return name;
        }
        
        // No match is an exception, never a null result.
        throw new Exception("Can not find class with this description:"+description);
        
    }
    
    /**
     * Non-static inner class, so each item holds a reference to its ClassStorage.
     */
    private class ClassItem {
        
        private String name, description = "";
        private Class aclass;
        private String source;
        private String subSource;
        private boolean valid;
        
        ClassItem (String name, Class aclass, String source, String subSource) {
            this.name = name;
            this.aclass = aclass;
            this.source = source;
            this.subSource = subSource;
        }
        
        public Class getAClass(){
            return aclass;
        }
        
        public void setAClass(Class aclass){
            
            if (this.aclass != null) this.aclass = null;
            this.aclass = aclass;
        }
        
        public String getName(){
            return name;
        }
        
        public String getSource(){
            return source;
        }
        
        public String getDescription(){
            return description;
        }
        
        public void setDescription(String description){
            this.description = description;
        }
        
        public String getSubSource(){
            return subSource;
        }
        
        public void setValid(boolean valid){
           this.valid = valid;
        }
        
        public boolean getValid(){
            return valid;
        }
        
        
    }
    
}
