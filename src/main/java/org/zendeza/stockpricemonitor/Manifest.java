/*
 * Exposes the app's custom cloud-message permission name as a constant.
 */
package org.zendeza.stockpricemonitor;

public final class Manifest {
    public static final class permission {

        public static final String C2D_MESSAGE = "org.zendeza.stockpricemonitor.permission.C2D_MESSAGE";
    }
}
