package gl.network;

import gl.utilities.Util;

/**
 * Base of the transfers: formats the speed they report to their listeners.
 */
public class Transfer {

    /**
     * 500 gives "500byte/s", 1536 gives "1.50Kb/s", 2097152 gives "2.00Mb/s".
     */
    public static String formatCurrentSpeed(long c){
        if (c<1024){
            return c+"byte/s";
        }
        if (c<1024*1024){
            return Util.format(c/1024.0, 2)+"Kb/s";
        }
        return Util.format(c/(1024.0*1024.0), 2)+"Mb/s";
    }
}
