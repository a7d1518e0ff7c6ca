/*
 * Turns a JSON response string into one StockInfoData by walking nested objects and copying fields
 * into its short-named setters. setStockInfoDataByResponse must run before getStockInfoData has
 * anything to return. Each call replaces the held object, and on any parse or lookup failure the
 * held value becomes null, so callers must check for null. Along the way the market is reduced to
 * "tse" or "otc", the update time is cut to HH:mm:ss, and quantities lose their decimal parts.
 */
package org.zendeza.stockpricemonitor.entity;

import java.text.SimpleDateFormat;

import org.zendeza.stockpricemonitor.Utils;
import org.json.JSONException;
import org.json.JSONObject;

public class StockBkServerToStockInfo {


    /**
     * Null until setStockInfoDataByResponse runs, and set back to null whenever that call fails.
     */
    private StockInfoData stockInfoData;

    public StockBkServerToStockInfo() {
    }

    public void setStockInfoDataByResponse(String strResult) {

        // A fresh object is built first, so a partly filled one from a failed parse never
        // survives: both catch blocks replace it with null.
        stockInfoData = new StockInfoData();

        try {

            JSONObject jsonObj = new JSONObject(strResult);
            // The returnValues member is itself a JSON string, so it is read as text and parsed a
            // second time below.
            String returnValues = jsonObj.getString("returnValues");

            JSONObject jsonObjReturnValues = new JSONObject(returnValues);
            JSONObject jsonSub1 = jsonObjReturnValues.getJSONObject("股票_個股_即時資料_All_O");

            JSONObject jsonSub2 = jsonSub1.getJSONObject("_01_基本股價資訊");
            Utils.makeLogInfo(jsonSub2.toString());

            stockInfoData.setC(jsonSub2.getString("StockNo"));
            // Ch is the stock number with ".tw" appended, so "2330" gives "2330.tw".
            stockInfoData.setCh(jsonSub2.getString("StockNo")+".tw");
            // Every dash is removed from the date string, leaving only the remaining characters.
            stockInfoData.setD(jsonSub2.getString("Date").replace("-", ""));

            // Any market name other than the listed one maps to "otc"; a missing key throws
            // instead and ends in the null result.
            if( "上市".equals(jsonSub2.getString("交易市場分類名稱")))
            {
                stockInfoData.setEx("tse");
            }
            else
            {
                // 上櫃
                stockInfoData.setEx("otc");
            }

            String updateTime = jsonSub2.getString("更新時間");
            String strUpdateTime="";
            // Only the time part of a yyyy/MM/dd HH:mm:ss value is kept; a value that fails to
            // parse sets T to "" instead of failing the whole conversion.
            try {
                SimpleDateFormat fromDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                SimpleDateFormat toDate = new SimpleDateFormat("HH:mm:ss");
                strUpdateTime = toDate.format(fromDate.parse(updateTime));
                stockInfoData.setT(strUpdateTime);
            }
            catch (Exception ex)
            {
                stockInfoData.setT("");
            }


            // Strips separators and a decimal part, so "1,234.00" becomes "1234".
            stockInfoData.setV(jsonSub2.getString("成交量").replace(",", "").replaceAll("\\.\\d*", ""));

            stockInfoData.setZ(jsonSub2.getString("股價"));
            stockInfoData.setO(jsonSub2.getString("開"));
            stockInfoData.setH(jsonSub2.getString("高"));
            stockInfoData.setL(jsonSub2.getString("低"));
            stockInfoData.setY(jsonSub2.getString("收"));

            // strips a two-digit decimal part from the quantities
            String strRegex3 = "\\.\\d{2}";

            // For "up1", F is "-" and only G takes the sell quantity; "dn1" does the reverse, and
            // any other class fills both.
            if( "up1".equals(jsonSub2.getString("漲跌ClassName")) ) {
                stockInfoData.setF("-");
                stockInfoData.setG(jsonSub2.getString("委賣_量").replaceAll(strRegex3, ""));
            }
            else if ("dn1".equals(jsonSub2.getString("漲跌ClassName")) ){
                stockInfoData.setF(jsonSub2.getString("委買_量").replaceAll(strRegex3, ""));
                stockInfoData.setG("-");
            }
            else {
                stockInfoData.setF(jsonSub2.getString("委買_量").replaceAll(strRegex3, ""));
                stockInfoData.setG(jsonSub2.getString("委賣_量").replaceAll(strRegex3, ""));

            }

            stockInfoData.setN( jsonSub2.getString("Name"));
            stockInfoData.setNf( jsonSub2.getString("Name"));


        } catch (JSONException e) {
            Utils.makeLogInfo("[error][JSONException][convertToStockInfo]");
            stockInfoData = null;
        } catch (Exception e1) {
            Utils.makeLogInfo("[error][Exception][convertToStockInfo]");
            stockInfoData = null;
        }
    }

    public StockInfoData getStockInfoData() {
        return stockInfoData;
    }

}
