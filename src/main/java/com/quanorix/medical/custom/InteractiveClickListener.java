/*
 * Callback through which an interactive view hands its ActionEntity to a receiver.
 */
package com.quanorix.medical.custom;

import com.quanorix.medical.database.tables.ActionEntity;

public interface InteractiveClickListener {
    public void onInteractiveViewClicked(ActionEntity actionEntity);
}
