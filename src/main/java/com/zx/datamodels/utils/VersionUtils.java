/*
 * Converts a dotted version string to an int by weighting its parts 1000, 100, 10 and 1, so
 * "2.7.5" gives 2000 + 700 + 50 = 2750.
 */
package com.zx.datamodels.utils;

public class VersionUtils {

    public static final String GO_TOP_VERSION = "2.7.5";
    
    public static int getIntVersion(String version) {
        
        int ver = 0;
        
        // A fifth part gets weight 0 after integer division, and a non-numeric part makes
        // Integer.parseInt throw NumberFormatException.
        int multipOrder = 1000;
        
        String[] parts = version.split("\\.");
        for(String str : parts) {
            
            ver += Integer.parseInt(str) * multipOrder;
            
            multipOrder = multipOrder / 10;
        }
        
        return ver;
    }
    
}
