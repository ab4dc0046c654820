/*
 * Sorts a list of QuoteSnap in place by a named field, ascending or descending, with an anonymous
 * Comparator that picks the field from the sortField string. A null list is replaced by a new
 * empty list, and when StringUtils.isEmpty reports the sort field empty the list is returned in
 * its original order. Otherwise the same list object, now reordered, is returned.
 */
package com.zx.datamodels.utils;

import com.zx.datamodels.quote.entity.QuoteSnap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QuoteSnapSorter {

	public static List<QuoteSnap> sort(List<QuoteSnap> snaps, final String sortField, final boolean descending){
		if(snaps == null){
			snaps = new ArrayList<QuoteSnap>();
		}else if(!StringUtils.isEmpty(sortField)){
			// Collections.sort reorders the caller's list itself and is stable, so equal elements
			// keep their relative order.
			Collections.sort(snaps, new Comparator<QuoteSnap>() {

				@Override
				public int compare(QuoteSnap o1, QuoteSnap o2) {
					return compareSnaps(o1, o2);
				}
				
				public int compareSnaps(QuoteSnap snap1, QuoteSnap snap2){
					
					// This starting value is what any sortField not matched below returns.
					int result = 1;
					
					// Descending order swaps the operands instead of negating: codes "A" and "B"
					// compare negative ascending and positive descending.
					if("code".equals(sortField)){
						result = !descending ? (snap1.getCode().compareTo(snap2.getCode()))
								: (snap2.getCode().compareTo(snap1.getCode()));
					}else if("currentPrice".equals(sortField)){
						// Values are boxed so Double.compareTo orders them, which places NaN above
						// every other value and -0.0 below 0.0.
						result = !descending ? (Double.valueOf(snap1.getCurrentPrice())
								.compareTo(Double.valueOf(snap2.getCurrentPrice())))
								: (Double.valueOf(snap2.getCurrentPrice())
								.compareTo(Double.valueOf(snap1.getCurrentPrice())));
					}else if("capital".equals(sortField)){
						result =  !descending ? (Double.valueOf(snap1.getCapital()).compareTo(Double.valueOf(snap2
								.getCapital()))) 
								: (Double.valueOf(snap2.getCapital()).compareTo(Double.valueOf(snap1
								.getCapital())));
					}else if("waveRate".equals(sortField)){
						result =  !descending ? (Double.valueOf(snap1.getWaveRate()).compareTo(Double.valueOf(snap2
								.getWaveRate()))) 
								: (Double.valueOf(snap2.getWaveRate()).compareTo(Double.valueOf(snap1
								.getWaveRate())));
					}else if("position".equals(sortField)){
						// no comparison for position, result stays 1
					}else if("marketzcjje".equals(sortField)){
						// The market-style names reuse snapshot fields: marketzcjje sorts by total
						// money, while marketzshz and marketzdf sort the same way as capital and
						// waveRate.
						result =  !descending ? (Double.valueOf(snap1.getTotalMoney()).compareTo(Double.valueOf(snap2
								.getTotalMoney()))) 
								: (Double.valueOf(snap2.getTotalMoney()).compareTo(Double.valueOf(snap1
								.getTotalMoney())));
					}else if("marketzshz".equals(sortField)){
						result =  !descending ? (Double.valueOf(snap1.getCapital()).compareTo(Double.valueOf(snap2
								.getCapital()))) 
								: (Double.valueOf(snap2.getCapital()).compareTo(Double.valueOf(snap1
								.getCapital())));
					}else if("marketzdf".equals(sortField)){
						result =  !descending ? (Double.valueOf(snap1.getWaveRate()).compareTo(Double.valueOf(snap2
								.getWaveRate()))) 
								: (Double.valueOf(snap2.getWaveRate()).compareTo(Double.valueOf(snap1
								.getWaveRate())));
					}
					
					return result;
				}
			});
		}
		
		return snaps;
	}
}
