/*
 * Carries two values fixed at construction, whether an order changed and the selected market id;
 * with no setters, an instance keeps them for its lifetime.
 */
package com.velnorel.base.model.eventBus;

public class CollectionsMainSelectedChangedEvent {
    private boolean isOrderChanged;
    private int selectedMarketId;

    public boolean isOrderChanged(){
        return isOrderChanged;
    }

    public int getSelectedMarketId(){
        return selectedMarketId;
    }

    public CollectionsMainSelectedChangedEvent(boolean isOrderChanged , int selectedMarketId){
        this.isOrderChanged = isOrderChanged;
        this.selectedMarketId = selectedMarketId;
    }
}
