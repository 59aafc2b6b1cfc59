/*
 * Stand-in for the host platform's com.lanronia.dbconnection.ui.ProductHelper (not available): which product
 * runs. Here the tuner runs inside the full database tool, not as the stand-alone query tuner.
 */
package com.lanronia.dbconnection.ui;

public final class ProductHelper {

    private ProductHelper() {
    }

    public static boolean isProductSQLQueryTuner() {
        return false;
    }
}
