/*
 * Holds one lookup table per color channel that maps an input level to an output level, along with
 * the stretch level and per-channel interval recorded for that table. An indexed color model gets
 * a single channel sized to its map; any other model gets three channels of 256 entries. A copy
 * constructor clones another translator's tables. Callers fill the tables through setValue and
 * filters read them through getValue.
 */
package zenvaLor;

import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;

import org.apache.log4j.Logger;

/**
 * Lookup table translating pixel color values, one table per color channel.
 */
public class PixelTranslator {
    private final static Logger _log = Logger.getLogger(PixelTranslator.class.getName());
    
    /**
     * Indexed by channel, then by input level; each row has colorMapSize+1 entries, so
     * colorMapSize is the highest valid index rather than the count.
     */
    private int colorLUT[][];
    private int colorRepresentation;
    private int colorMapSize;
    private double usedStrechLevel = 0.0;
    private Interval[] usedInterval;
    
    public PixelTranslator(final PixelTranslator parentTranslator){
        // Sizes new tables from the parent and copies every entry of each row, including the last
        // one at index colorMapSize, so the arrays are not shared. The Interval objects themselves
        // are shared references.
        init(parentTranslator.colorRepresentation, parentTranslator.colorMapSize);

        for(int i=0; i<colorRepresentation; i++){
            usedInterval[i] = parentTranslator.getUsedInterval(i);
            usedStrechLevel = parentTranslator.getUsedStrechLevel();
            for(int j=0; j<=colorMapSize; j++){
                colorLUT[i][j] = parentTranslator.colorLUT[i][j];
            }
        }
    }
    
    /**
     * Scans upward for the first entry above zero and returns the index just before it. This gives
     * -1 when entry 0 is already positive, and colorMapSize when no entry is positive.
     */
    public int getFirstNonZeroLutIndex(int channel){
        int j = 0;
        for(j = 0; j <= colorMapSize; j++){
            if(colorLUT[channel][j] > 0) break;
        }
    
        return j-1;
    }

    /**
     * Scans downward from colorMapSize-1 for the first entry below 255 and returns the index after
     * it; if every scanned entry is 255, the result is 0.
     */
    public int getLastNonZeroLutIndex(int channel){
        int j = colorMapSize-1;

        for(j = colorMapSize-1; j >= 0; j--){
            if(colorLUT[channel][j] < 255) break;
        }
    
        return j+1;
    }
    
    public PixelTranslator(final ColorModel colormodel){
        
        // For an indexed model with 16 entries, maxValue is 15 and the row has 16 slots; other
        // models use levels 0..255.
        if (colormodel instanceof IndexColorModel) {
            init(1, ((IndexColorModel)colormodel).getMapSize()-1);
        } else {
            init(3, 255);
        }
        // Each default interval ends at colorMapSize-1, one below the highest table index, for
        // example 0..254 for three-channel tables.
        for(int i=0; i<colorRepresentation; i++){
            usedInterval[i] = new Interval(0, colorMapSize-1);
        }
        
    }
      
    /**
     * channels is the channel count and maxValue the highest value, so each row is sized maxValue+1.
     */
    protected final void init(int channels, int maxValue) {
        colorRepresentation = channels;
        colorMapSize = maxValue;
        colorLUT = new int[channels][maxValue+1];
        usedInterval = new Interval[colorRepresentation];
    }

    public final int getColorMapSize() {
        return colorMapSize;
    }

    public final int getColorRepresentation(){
        return colorRepresentation;
    }

    public final void setValue(int c, int k, int v){
        colorLUT[c][k] = v;
    }
    
    public final int getValue(int c, int k){
        return colorLUT[c][k];
    }

    public double getUsedStrechLevel() {
        return usedStrechLevel;
    }

    public void setUsedStrechLevel(double level) {
        usedStrechLevel = level;
    }
    
    public void setUsedInterval(int channel, Interval interval) {
        usedInterval[channel] = interval;
    }
    
    public Interval getUsedInterval(int channel) {
        return usedInterval[channel];
    }
    
    public String getLutInfo() {
        StringBuilder builder = new StringBuilder();
 
        for(int c=0; c<colorRepresentation; c++){
            builder.append("\n lut for color[" + c + "]:\n");
            for(int i=0; i<colorMapSize; i++){
                builder.append("    lut[" + c + "][" + i + "] = " + colorLUT[c][i] + "\n");
            }
        }

        return builder.toString();
        
    }
    
    public String getInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append("\n usedStrechLevel:" + usedStrechLevel + "\n");
        builder.append("\n usedIntervals:" + "\n");
        // Lists every interval slot, reporting null ones, followed by the same table dump as
        // getLutInfo.
        for(int c=0; c<usedInterval.length; c++){
            if(usedInterval[c] != null)
                builder.append("    interval[" + c + "]:" + usedInterval[c].toString() + "\n");
            else
                builder.append("    interval[" + c + "]: is null\n");
        }
 
        for(int c=0; c<colorRepresentation; c++){
            builder.append("\n lut for color[" + c + "]:\n");
            for(int i=0; i<colorMapSize; i++){
                builder.append("    lut[" + c + "][" + i + "] = " + colorLUT[c][i] + "\n");
            }
        }

        return builder.toString();
        
    }
    
    public String getShortInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append("\n usedStrechLevel:" + usedStrechLevel + "\n");
        builder.append("\n usedIntervals:" + "\n");
        for(int c=0; c<usedInterval.length; c++){
            if(usedInterval[c] != null)
                builder.append("    interval[" + c + "]:" + usedInterval[c].toString() + "\n");
            else
                builder.append("    interval[" + c + "]: is null\n");
        }
        return builder.toString();
    }
    
            
}
