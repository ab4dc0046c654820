/*
 * Looks up a property value by key in a list of SystemProp entries, comparing keys
 * case-insensitively.
 */
package com.zx.datamodels.utils;

import com.zx.datamodels.market.request.SystemProp;

import java.util.Iterator;
import java.util.List;

public class SystemPropUtils {

	public static String filterByKey(List<SystemProp> props, String key) {
        // A null key or no match returns an empty string; duplicate keys resolve to the earliest
        // entry in the list.
        if (key != null) {
        	Iterator<SystemProp> iterator = props.iterator();
        	SystemProp systemProp;
        	while(iterator.hasNext()) {
        		systemProp = iterator.next();
        		if (key.equalsIgnoreCase(systemProp.getSystemPropKey())) {
        			return systemProp.getSystemPropValue();
        		}
        	}
        }

        return "";
    }
}
