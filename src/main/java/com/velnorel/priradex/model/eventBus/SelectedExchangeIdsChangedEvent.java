/*
 * Event carrying an int type and the list of selected id strings.
 */
package com.velnorel.priradex.model.eventBus;

import java.util.ArrayList;
import java.util.List;

public class SelectedExchangeIdsChangedEvent {

    private int type;
    //选择代码名字列表
    private List<String> selectedExchangeIdList = new ArrayList<>();

    public SelectedExchangeIdsChangedEvent(int type, List<String> selectedExchangeIdList) {
        this.type = type;
        // The argument replaces the empty default list, so the caller's list is shared rather than
        // copied, and passing null leaves the field null.
        this.selectedExchangeIdList = selectedExchangeIdList;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<String> getSelectedExchangeIdList() {
        return selectedExchangeIdList;
    }

    public void setSelectedExchangeIdList(List<String> selectedExchangeIdList) {
        this.selectedExchangeIdList = selectedExchangeIdList;
    }
}
