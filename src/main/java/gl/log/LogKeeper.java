/*
 * Keeps log lines in memory as strings of the form severity, " | ", date-time, "  : ", message,
 * with the severity held to one digit from 0 to 9. Callers add lines through log and read back
 * either all lines or only those at or above a severity. Calling testPurgeLogKeeper repeatedly
 * empties the list once per 30 s window. Every method locks the instance.
 */
package gl.log;

import gl.utilities.Util;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class LogKeeper extends ArrayList{
    private long DEFAULT_LOGKEPPER_LIMIT=30000;
    /**
     * Purge deadline in epoch milliseconds; -1 until the first testPurgeLogKeeper call sets it.
     */
    private long logKeeperLimit=-1;

    // for debug
    public boolean DEBUG;


    public synchronized void testPurgeLogKeeper(){
        if (logKeeperLimit<0)
            logKeeperLimit=new GregorianCalendar().getTimeInMillis()+DEFAULT_LOGKEPPER_LIMIT;
        // Once the 30000 ms deadline has passed, the kept log is emptied and a new deadline 30 s
        // ahead is set; before that, the kept log is printed when DEBUG is on.
        if (new GregorianCalendar().getTimeInMillis()>logKeeperLimit){
            clear();
            logKeeperLimit=new GregorianCalendar().getTimeInMillis()+DEFAULT_LOGKEPPER_LIMIT;
        }
        else{
            if (DEBUG)System.out.println("##### current keeped log:\n"+getKeeperLog());
        }
    }


    public synchronized void log(String mess, int severity){
        // Clamping keeps the severity to one character, which getKeeperLog(int) relies on when it
        // parses only the first character of each line; a severity of 12 is stored as 9.
        if (severity>9){
            severity=9;
        }
        else if (severity<0){
            severity=0;
        }
        add(""+severity+" | "+Util.dateTime()+"  : "+mess);
    }
    public synchronized void log(String mess){
        log(mess, 0);
    }
    public synchronized String getKeeperLog(){
        StringBuilder builder=new StringBuilder();
        for (int i=0; i<size(); i++){
            builder.append((String)get(i));
            builder.append("\n");
        }
        return builder.toString();
    }
    public synchronized String getKeeperLog(int severity){
        StringBuilder builder=new StringBuilder();
        for (int i=0; i<size(); i++){
            String line=(String)get(i);
            int lineVeverity=Integer.parseInt(line.substring(0, 1));
            if (lineVeverity>=severity){
                builder.append(line);
                builder.append("\n");
            }
        }
        return builder.toString();
    }
}
