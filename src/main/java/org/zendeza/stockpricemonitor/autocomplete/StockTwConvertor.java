/*
 * Wraps the Utils network helpers for three lookups: name autocomplete, one stock's quote, and a
 * batch of quotes. Each lookup picks a byte sequence from StockQueryApiReferer, turns it into a
 * string with Utils.getTimestampString, and passes that as the referer argument of the request.
 * Nothing is cached between calls.
 */
package org.zendeza.stockpricemonitor.autocomplete;

import android.content.Context;

import java.util.ArrayList;

import org.zendeza.stockpricemonitor.IOUtils;
import org.zendeza.stockpricemonitor.Utils;
import org.zendeza.stockpricemonitor.entity.StockInfoData;
import org.zendeza.stockpricemonitor.entity.StockInputItem;
import org.zendeza.stockpricemonitor.entity.StockNameData;

public class StockTwConvertor {

    /**
     * URL-encodes the typed text before handing it on. It returns the helper's list as-is, without
     * checking it for null or emptiness.
     */
    public static ArrayList<StockNameData> getAutoCompleteFromWeb(Context context, String stockName, int timeout) {

        ArrayList<StockNameData> stockNamePrice = Utils.getStockNameInfoFromServer1(context,
                Utils.WebMethod.GET, IOUtils.urlEncode(stockName), Utils.getTimestampString(StockQueryApiReferer.getRef()),
                timeout, "allow", 2);
        return stockNamePrice;
    }

    public static StockInfoData getStockInfoFromWeb(Context context, String stockId, String referToOtherStockId) {

        StockInputItem stockInputItems = new StockInputItem();
        // Only an id ending in an underscore plus exactly eight digits is trimmed: "1234_12345678"
        // becomes "1234", while "1234_123" is unchanged. A null or empty id adds no item at all.
        if(!Utils.isEmpty(stockId))stockInputItems.addStockItem(stockId.replaceFirst("_\\d{8}$","")); //Strip the trailing 8-digit date suffix

        StringBuffer bufRef = new StringBuffer();

        // A null or empty referring id falls through to the plain branch below, which uses
        // getRefFb with no query parameter.
        if(referToOtherStockId!=null && !"".equals(referToOtherStockId)){
            if(referToOtherStockId.equals("[refer_idx]")){
                //Special processing: Use MsRef instead
                bufRef.append(Utils.getTimestampString(StockQueryApiReferer.getMsRef()));
            }else{
                //Normal processing
                bufRef.append(Utils.getTimestampString(StockQueryApiReferer.getRefFb()));
                // The referring id is appended to the string built from getRefFb, giving the form
                // <converted>?stock=<id>.
                bufRef.append("?stock="+ referToOtherStockId);
            }
        }else{
            bufRef.append(Utils.getTimestampString(StockQueryApiReferer.getRefFb()));
        }

        // The timeout is fixed at 3000 here rather than taken from the caller, unlike the other
        // two lookups.
        ArrayList<StockInfoData> stockNamePriceBundle = Utils.getStockPriceFromServer1(context,
                Utils.WebMethod.GET, stockInputItems, bufRef.toString(), 3000,
                "allow", 1);

        // Only the first result is used. A null list, an empty list or a null first element all
        // yield null, so callers must check for null.
        if((stockNamePriceBundle!=null)&&
                (!stockNamePriceBundle.isEmpty())&&
                (stockNamePriceBundle.get(0)!=null)){
            return stockNamePriceBundle.get(0);
        }else{
            return null;
        }
    }

    /**
     * Each id gets ".tw" appended before it is added, so callers pass bare ids. No date suffix is
     * stripped here. A null list throws NullPointerException at the loop, and a null element
     * becomes "null.tw".
     */
    public static ArrayList<StockInfoData> getStockInfoFromWeb(Context context, ArrayList<String> stockIds, int timeout) {

        StockInputItem stockInputItems = new StockInputItem();
        for(String strData: stockIds){
            stockInputItems.addStockItem(strData + ".tw");
        }

        StringBuffer bufRef = new StringBuffer();
        // Always uses getMsRef, the same sequence the single-stock path picks for the
        // "[refer_idx]" marker.
        bufRef.append(Utils.getTimestampString(StockQueryApiReferer.getMsRef()));

        ArrayList<StockInfoData> stockInfoDatas = Utils.getStockPriceFromServer1(context,
                Utils.WebMethod.GET, stockInputItems, bufRef.toString(), timeout,
                "allow", 1);

        return stockInfoDatas;
    }

}
