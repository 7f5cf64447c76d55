/*
 * Holds a pair of integer bounds, start and stop, as public fields that callers read and change
 * directly.
 */
package zenvaLor;

/**
 * Defines an interval.
 */
public class Interval {
    public int start;
    public int stop;
    
    public Interval(){
        this(0, 0);
    }
    
    public Interval(int start, int stop) {
        this.start = start;
        this.stop = stop;
    }
    
    public Interval(Interval i) {
        this(i.start, i.stop);
    }
    
    /**
     * Returns the plain difference, so Interval(0, 255) gives 255 and a reversed pair gives a
     * negative value.
     */
    public final int range(){
        return stop - start;
    }
    
    @Override
    public String toString(){
        return "Interval start=" + start + "; stop=" + stop;
    }
    
}
