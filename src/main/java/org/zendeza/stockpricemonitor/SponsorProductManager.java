/*
 * Supplies fixed sponsorship product ids paired with Chinese display labels: a full map of nine
 * products, a map of the five higher amounts shown behind a "more" button, and those same five
 * labels as an ordered list.
 */
package org.zendeza.stockpricemonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SponsorProductManager {

    /**
     * Builds a new HashMap on each call, so callers may modify it freely; iterating it does not
     * follow the insertion order.
     */
    public static HashMap<String, String> getAllRealSupportedProducts() {
        HashMap<String, String> arrayMap = new HashMap<String, String>();

        arrayMap.put("sponsor_nt299", "贊助新台幣299元");

        arrayMap.put("sponsor_nt300", "贊助新台幣300元");
        arrayMap.put("sponsor_nt399", "贊助新台幣399元");
        arrayMap.put("sponsor_nt499", "贊助新台幣499元");

        arrayMap.put("sponsor_nt600", "贊助新台幣600元");
        arrayMap.put("sponsor_nt1000", "贊助新台幣1,000元");
        arrayMap.put("sponsor_nt3000", "贊助新台幣3,000元");
        arrayMap.put("sponsor_nt6000", "贊助新台幣6,000元");
        arrayMap.put("sponsor_nt10000", "贊助新台幣10,000元");

        return arrayMap;
    }

    // this function is used for displaying products of "more" button
    public static HashMap<String, String> getAllProductsInMoreOptionDisplay() {
        // Its keys are a subset of getAllRealSupportedProducts, with identical labels.
        HashMap<String, String> arrayMap = new HashMap<String, String>();

        arrayMap.put("sponsor_nt600", "贊助新台幣600元");
        arrayMap.put("sponsor_nt1000", "贊助新台幣1,000元");
        arrayMap.put("sponsor_nt3000", "贊助新台幣3,000元");
        arrayMap.put("sponsor_nt6000", "贊助新台幣6,000元");
        arrayMap.put("sponsor_nt10000", "贊助新台幣10,000元");

        return arrayMap;
    }

    // this function is used for displaying products of "more" button
    public static List<String> getAllProductNamesInMoreOptionDisplay()
    {
        // Unlike the maps, this list keeps ascending price order and holds labels only, matching
        // the values of getAllProductsInMoreOptionDisplay.
        List<String> stringList = new ArrayList<String>();

        stringList.add("贊助新台幣600元");
        stringList.add("贊助新台幣1,000元");
        stringList.add("贊助新台幣3,000元");
        stringList.add("贊助新台幣6,000元");
        stringList.add("贊助新台幣10,000元");

        return stringList;
    }
}
