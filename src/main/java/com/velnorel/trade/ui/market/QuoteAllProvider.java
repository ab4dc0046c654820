/*
 * Gives access to the latest full quote and defines integer codes for its refresh and update
 * events.
 */
package com.velnorel.trade.ui.market;

import com.zx.datamodels.quote.entity.QuoteAll;

public interface QuoteAllProvider {

    int EVENT_QUOTE_ALL_REFRESH = 11111;
    int EVENT_QUOTE_ALL_UPDATE = 11112;

    QuoteAll getQuoteAll();
}
