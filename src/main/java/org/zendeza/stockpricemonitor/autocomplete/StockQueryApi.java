/*
 * Static getters that each build and return a byte-array literal; nothing here reads or interprets
 * the values, so their meaning depends entirely on whichever caller converts them to text. Each
 * call runs its initializer again and hands back a new array, so there is no shared state and no
 * required call order. Most sequences begin with the same thirty values and differ only in their
 * tails. Editing that shared head therefore means editing every copy by hand.
 */
package org.zendeza.stockpricemonitor.autocomplete;

public class StockQueryApi {

    /**
     * Each call returns a newly allocated array, so a caller that modifies its copy cannot affect
     * later callers or the other getters.
     */
    public static byte[] getAutoCompleteStockNames() {
        // The first thirty values match the start of getCS, getStupidStock, getNormalStock and
        // getRf. This array also shares its next twelve values with getNormalStock before the two
        // diverge.
        byte[] array1 = {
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
                -2,
                13,
                6, -52,
                4, 2, 17,
                -16,
                17, 12, 0,
                8, -21,
                -2, 10,
                2, 16, -53,
                7, 16, 13
        };
        return array1;
    }

    /**
     * Same thirty-value head as the other long getters. Its tail begins with the same ten values
     * as the tail of StockQueryApiReferer.getMsRef, and then the two differ.
     */
    public static byte[] getCS() {
        byte[] array1 = {
                5,
                17, 17,
                13,
                16, -41, -52, -52,
                10, 6,
                16, -53, 17,
                20, 16, 2,
                -53, 0, 12,
                10, -53, 17,
                20,-52, 16,
                17, 12, 0, 8, -52,
                4,
                15, 12, 18,
                13, -53, 7,
                16, 13,
                -36,
                2, 21,
                -38,
                17, 16, 2,
                -61,
                17, 22, 13,
                2, -38,
                -2,
                9, 9,
                -61,
                6, 11, 1, -38,
                -51, -50
        };

        return array1;
    }

    /**
     * Shares the common thirty-value head plus eight more values with getAutoCompleteStockNames
     * and getNormalStock before diverging. It ends with the same four values as getNormalStock.
     */
    public static byte[] getStupidStock() {
        byte[] array1 = {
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
                -2,
                13,
                6, -52,
                4, 2, 17,
                -16, -15, -24, -26,
                11, 3, 12, -53, 7,
                16, 13, -36, 2, 21,
                -4,
                0, 5,
                -38
        };

        return array1;
    }

    /**
     * Differs from getAutoCompleteStockNames only after their first forty-two values. It ends with
     * the same last four values as getStupidStock.
     */
    public static byte[] getNormalStock() {
        byte[] array1 = {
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
                -2,
                13,
                6, -52,
                4, 2, 17,
                -16, 17, 12, 0,
                8, -26, 11, 3, 12, -53,
                7, 16, 13, -36, 2, 21,
                -4,
                0, 5,
                -38
        };
        return array1;
    }

    /**
     * The shortest sequence: four copies of one value, with none of the common head the other
     * getters carry.
     */
    public static byte[] getStupidRtCode() {
        byte[] array1 = {
                -47, -47, -47, -47
        };
        return array1;
    }

    /**
     * Holds exactly the same values as StockQueryApiReferer.getRef. The two are separate literals,
     * so changing one does not change the other.
     */
    public static byte[] getRf() {
        byte[] array1 = {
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

        return array1;
    }

    /**
     * Begins with the same seven values as getS2Ori and getMjc, not the thirty-value head used
     * elsewhere. It is getS2Ori with seven values appended.
     */
    public static byte[] getS2Rf() {
        byte[] array1 = {
                5, 17, 17, 13, -41, -52, -52,
                20, 20, 20, -53, 20, -2, 11,
                17, 4, 12, 12, -53, 0, 12,
                10,
                -52, 16,
                17, 12, 0, 8, -52
        };

        return array1;
    }

    /**
     * An exact prefix of getS2Rf, so a change to the shared part has to be made in both methods to
     * keep them aligned.
     */
    public static byte[] getS2Ori() {
        byte[] array1 = {
                5, 17, 17, 13, -41, -52, -52,
                20, 20, 20, -53, 20, -2, 11,
                17, 4, 12, 12, -53, 0, 12,
                10,
        };

        return array1;
    }


    /**
     * The longest sequence, and the only one whose local array is named a2. It matches getS2Rf and
     * getS2Ori only in its first seven values.
     */
    public static byte[] getMjc() {
        byte[] a2 = {
                5, 17, 17, 13, -41, -52, -52,
                1, 2, 19, -2, 13, 6, -53, 20, -2, 11,
                17, 4, 12, 12, -53, 0, 12,
                10, -52, -16,
                17, 12, 0, 8, -52,
                -62, -30, -46,
                -62, -43, -51,
                -62, -43, -33,
                -62, -30, -43,
                -62, -43, -49,
                -62, -34, -50, -52,
                -62, -30, -43,
                -62, -43, -49,
                -62, -34, -50,
                -62, -30, -44,
                -62, -34, -46,
                -62, -34, -43, -4,
                -62, -30, -46,
                -62, -43, -51,
                -62, -43, -33,
                -62, -30, -43,
                -62, -43, -49,
                -62, -34, -50, -4,
                -62, -30, -46,
                -62, -43, -51,
                -62, -43, -33,
                -62, -30, -43,
                -62, -43, -49,
                -62, -34, -50,
                -62, -30, -42,
                -62, -34, -45,
                -62, -42, -45,
                -62, -30, -42,
                -62, -34, -51,
                -62, -43, -50,
                -62, -30, -46,
                -62, -43, -31,
                -62, -33, -48,
                -62, -30, -45,
                -62, -42, -42,
                -62, -43, -49,
                -62, -30, -43,
                -62, -33, -48,
                -62, -43, -44,
                -62, -30, -45,
                -62, -42, -45,
                -62, -42, -42,
                -62, -30, -45,
                -62, -42, -33,
                -62, -33, -47,
                -62, -30, -45,
                -62, -42, -45,
                -62, -33, -51,
                -4,
                -34,
                9, 9, -4,
                -28,
                2, 17, -36,
                -16,
                17, 12, 0, 8,
                -21,
                12, -38,
        };


        return a2;
    }
}
