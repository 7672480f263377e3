package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Play Billing's Purchase (the billing library is not served). The stand-in helper
 * never reports one; a test builds one with its product ids to report a purchase.
 */
public class Purchase {

    private final List<String> products;

    public Purchase(List<String> products) {
        this.products = Collections.unmodifiableList(new ArrayList<>(products));
    }

    public List<String> getProducts() {
        return products;
    }
}
