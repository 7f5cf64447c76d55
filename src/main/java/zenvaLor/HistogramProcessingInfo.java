/*
 * Gathers a source histogram, a final histogram and a free-form processing log, and renders them
 * as one text report in getInfo. Either histogram may be left unset, in which case the report
 * shows "None" in its place. The log text is appended as given, with no separators added. main
 * only builds an empty instance on the AWT event thread and produces its report.
 */
package zenvaLor;

import java.awt.EventQueue;

import org.apache.log4j.Logger;

/**
 * Histogram processing information: source and final histograms plus a processing log.
 */
public class HistogramProcessingInfo {
    private final static Logger _log = Logger.getLogger(HistogramProcessingInfo.class.getName());

    protected StringBuilder logWriter = new StringBuilder();
    protected Histogram histogramSrc;
    protected Histogram histogramDest;
    
    public void setSrcHistogram(Histogram histogram){
        this.histogramSrc = histogram;
    }

    public void setDestHistogram(Histogram histogram){
        this.histogramDest = histogram;
    }

    public void addLog(String s){
        logWriter.append(s);
    }

    /**
     * Replaces the buffer rather than emptying it, so text appended before this call is dropped
     * from later reports.
     */
    public void clearLog(){
        logWriter = new StringBuilder();
    }
    
    
    public String getInfo(){
        StringBuilder writer = new StringBuilder("Histogram processing info:\n");
        writer.append("- source histogram:\n");
        if (histogramSrc != null){
            writer.append(histogramSrc.getInfo());
        }else{
            writer.append("None");
        }
        writer.append("\n- final histogram:\n");
        if (histogramDest != null){
            writer.append(histogramDest.getInfo());
        }else{
            writer.append("None");
        }
        writer.append("\n- processing log:\n"); 
        writer.append(logWriter.toString());
        
        _log.debug("HistogramProcessingInfo returns:" + writer.toString());

        return writer.toString();
    }
    
    
    public static void main(String[] args) {
        java.awt.EventQueue.invokeLater(new Runnable() {
           public void run() {
                HistogramProcessingInfo hpi = new HistogramProcessingInfo();
                hpi.getInfo();
                
            }
       });
    }
}
