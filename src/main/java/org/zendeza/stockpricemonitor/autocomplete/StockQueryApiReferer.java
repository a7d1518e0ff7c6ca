/*
 * Supplies the byte sequences that StockTwConvertor passes through Utils.getTimestampString to
 * build the referer argument of each quote request. Every getter returns a fresh array literal and
 * keeps no state. All three share the same first thirty values as most sequences in StockQueryApi.
 */
package org.zendeza.stockpricemonitor.autocomplete;

public class StockQueryApiReferer {

    /**
     * Used by the autocomplete lookup. Its values are identical to StockQueryApi.getRf, but the
     * two are kept as separate literals.
     */
    public static byte[] getRef() {
        byte[] arrayString ={
                5,
                17, 17,
                13,
                16, -41, -52, -52,
                10, 6,
                16, -53, 17,
                20, 16, 2,
                -53, 0, 12,
                10, -53, 17,
                20, -52, 16,
                17, 12, 0, 8, -52,
                6, 11, 1, 2, 21,
                -53, 7, 16, 13
        };

        return arrayString;
    }


    /**
     * Chosen by the converter both for the "[refer_idx]" marker and for every multi-stock lookup.
     * Its tail starts like StockQueryApi.getCS's tail and then diverges.
     */
    public static byte[] getMsRef() {
        byte[] arrayString = {
                5,
                17, 17,
                13,
                16, -41, -52, -52,
                10, 6,
                16, -53, 17,
                20, 16, 2,
                -53, 0, 12,
                10, -53, 17,
                20, -52, 16,
                17, 12, 0, 8, -52,
                4,
                15, 12, 18,
                13, -53, 7,
                16, 13,
                -36,
                6,
                11, 1, -38,
                -51, -50,
                -61,
                2, 21,
                -38,
                17, 16, 2,
                -61,
                0, 18, 15, 15, -19, -2,
                4, 2,
                -38,
                -51, -61,
                17, 22,
                13,
                2,
                -38,
                -2,
                9, 9};
        return arrayString;
    }



    /**
     * Default sequence for single-stock lookups. When a referring stock id is supplied, the
     * converter appends a stock query parameter to the string built from it.
     */
    public static byte[] getRefFb() {
        byte[] arrayString = {
                5,
                17, 17,
                13,
                16, -41, -52, -52,
                10, 6,
                16, -53, 17,
                20, 16, 2,
                -53, 0, 12,
                10, -53, 17,
                20, -52, 16,
                17, 12, 0, 8, -52,
                3,
                6, -1,
                2, 16, 17, -53, 7, 16, 13
        };
        return arrayString;
    }

}
