/*
 * Base for purchase components; subclasses supply startProcess, the step that begins their flow.
 */
package com.galratix.games.kimitokurio.purchase.custom;

public abstract class PurchaseBaseComponent {
    private static final String TAG = PurchaseBaseComponent.class.getSimpleName();

    protected abstract void startProcess();
}
