/*
 * Finds the first and last histogram bins whose sample count rises above a threshold, set as a
 * percentage of the way from the inherited minimum to the inherited maximum value. Both methods
 * throw when no bin qualifies.
 */
package zenvaLor;

import org.apache.log4j.Logger;

/**
 * Helper for the histogram calculation; see the super class.
 */
public class Statistic extends BaseStatistic {

  private final static Logger _log = Logger.getLogger(Statistic.class.getName());


  public int getFirstHistoThreasholdIndex(double deltaPercent) throws Exception {
      _log.info("getFirstHistoThreasholdIndex : deltaPercent="+deltaPercent);
    // With minValue 10, maxValue 110 and deltaPercent 5, limit is 10 + 100*5/100 = 15.
    double limit = minValue + (maxValue-minValue)*deltaPercent/100.0;
    _log.info("getFirstHistoThreasholdIndex : minValue="+minValue+"; limit="+limit);

    int first = -1;
    // Starts at index 1, so bin 0 is never returned.
    for(int i=1; i<samples.length; i++){
      if (samples[i] > limit) {
        first = i;
        _log.debug("getFirstHistoThreasholdIndex first]:" + first);
        break;
      }
    }
    if(first == -1){
      throw new Exception("error finding first threshold");
    }

    return first;
  }

  public int getLastHistoThreasholdIndex(double deltaPercent) throws Exception {
      _log.info("getLastHistoThreasholdIndex : deltaPercent="+deltaPercent);
    double limit = minValue + (maxValue-minValue)*deltaPercent/100.0;
    _log.info("getLastHistoThreasholdIndex :  minValue="+minValue+";limit="+limit);

    int last = -1;
    // Starts at the second-to-last bin, so the final bin is never returned.
    for(int i=samples.length-2; i>=0; i--){
      if (samples[i] > limit) {
        last = i;
        _log.debug("getLastHistoThreasholdIndex last]:" + last);
        break;
      }
    }
    if(last == -1){
      throw new Exception("error finding last threshold");
    }

    return last;
  }

}
