/*
 * Holds the product id of one item, plus receipt and transaction id fields that start null and
 * that toString labels as the purchase token and order ids.
 */
package com.galratix.games.kimitokurio.purchase.custom;

import java.util.ArrayList;

public class PurchaseEntity {
    public String              productId      = null;
    public String              receipt        = null;
    public ArrayList<String>   transactionIds = null;

    public PurchaseEntity(String productId) {
        this.productId = productId;
    }

    @Override
    public String toString() {
        return  super.toString() +
                " { productId = " + productId +
                "," +
                "receipt(purchaseToken) = " + receipt +
                "," +
                "transactionIds(orderId) = " + transactionIds +
                ", }";
    }
}
