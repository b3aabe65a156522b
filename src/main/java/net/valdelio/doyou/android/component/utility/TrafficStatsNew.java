/*
 * Wraps android.net.TrafficStats byte counters, turning its UNSUPPORTED result into -1. Each raw
 * getter calls TrafficStats twice, once to test and once to return. Totals add the received and
 * sent values, and the Wi-Fi figures are derived as the all-interface count minus the mobile
 * count. The -1 marker enters these sums as an ordinary number: both mobile values unsupported
 * gives -2 from getMobileTotal.
 */
package net.valdelio.doyou.android.component.utility;

import android.net.TrafficStats;

public class TrafficStatsNew {
    
    public static long getMobileRxBytes(){
        return TrafficStats.getMobileRxBytes() != TrafficStats.UNSUPPORTED ?  TrafficStats.getMobileRxBytes() : -1;
    }

    public static long getMobileTxBytes(){
        return TrafficStats.getMobileTxBytes() != TrafficStats.UNSUPPORTED ?  TrafficStats.getMobileTxBytes() : -1;
    }
    
    public static long getMobileTotal(){
        return getMobileRxBytes() + getMobileTxBytes();
    }
    
    public static long getTotalRxBytes(){
        return TrafficStats.getTotalRxBytes() != TrafficStats.UNSUPPORTED ?  TrafficStats.getTotalRxBytes() : -1;
    }

    public static long getTotalTxBytes(){
        return TrafficStats.getTotalTxBytes() != TrafficStats.UNSUPPORTED ?  TrafficStats.getTotalTxBytes() : -1;
    }
    
    public static long getWifiRxBytes(){
        // A mobile count of -1 makes this result one larger than the total count.
        return getTotalRxBytes() - getMobileRxBytes();
    }

    public static long getWifiTxBytes(){
        return getTotalTxBytes() - getMobileTxBytes();
    }
    
    public static long getWifiTotal(){
        return getWifiRxBytes() + getWifiTxBytes();
    }
    
    public static long getUidRxBytes(int uid){
        return TrafficStats.getUidRxBytes(uid) != TrafficStats.UNSUPPORTED ? TrafficStats.getUidRxBytes(uid) : -1;
    }
    
    public static long getUidTxBytes(int uid){
        return TrafficStats.getUidTxBytes(uid) != TrafficStats.UNSUPPORTED ? TrafficStats.getUidTxBytes(uid) : -1;
    }
    
    public static long getUidTotalBytes(int uid){
        // Sums the per-uid values as-is, so -1 values are included.
        return getUidRxBytes(uid) + getUidTxBytes(uid);
    }

}
