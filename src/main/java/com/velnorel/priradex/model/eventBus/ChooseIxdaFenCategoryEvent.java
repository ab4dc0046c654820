/*
 * Event object that carries a list of AttributeOption choices. The constructor and the setter keep
 * the caller's list reference, so later changes to that list show through getOptions.
 */
package com.velnorel.priradex.model.eventBus;

import com.zx.datamodels.store.entity.AttributeOption;

import java.util.List;

public class ChooseIxdaFenCategoryEvent {

    private List<AttributeOption> options;

    public ChooseIxdaFenCategoryEvent(List<AttributeOption> options) {
        this.options = options;
    }

    public List<AttributeOption> getOptions() {
        return options;
    }

    public void setOptions(List<AttributeOption> options) {
        this.options = options;
    }
}
