package org.zendeza.stockpricemonitor;

public class Constants {

    public static class Db {

        public static class Table {

            // Stock_Reminder as of schema version 2 (sort_by, tmpcol1 and tmpcol2 are what onUpgrade adds to version 1)
            public static final String CREATE_TABLE_SQL_REMINDER = "CREATE TABLE IF NOT EXISTS Stock_Reminder (  _id         INTEGER         PRIMARY KEY AUTOINCREMENT,  stock_type     VARCHAR( 20 )   NOT NULL,  tse_type   INTEGER        DEFAULT ( 0 )   NOT NULL,  serverId   VARCHAR( 50 )   NOT NULL,  internalGoodsId   VARCHAR( 50 )   NOT NULL,  displayName   VARCHAR( 50 )   NOT NULL,  serverRealName   VARCHAR( 50 ),  realNameFull   VARCHAR( 100 ),  cost REAL,  buyOrSell   INTEGER        DEFAULT ( 1 ),  enable   INTEGER        DEFAULT ( 1 ),  condition1   VARCHAR( 35 ),  condition2   VARCHAR( 10 ),  conditionValue REAL,  lastCurrentPrice REAL,  lastCurrentLastDayPrice REAL,  lastIsTodayFrozen   INTEGER        DEFAULT ( 0 ),  lastQuoteStatus   INTEGER        DEFAULT ( 0 ),  nowPreOpen   INTEGER        DEFAULT ( 0 ),  preOpenPrice REAL,  hasNotify   INTEGER        DEFAULT ( 0 ),  lastNotifyTime   INTEGER        DEFAULT ( 0 ),  remind_type   INTEGER        DEFAULT ( 1 ),  remindMeAfterTimeInt   INTEGER        DEFAULT ( 0 ),  server_last_quote_datetime   VARCHAR( 30 ),  createTimeDt   INTEGER,  createTimeInt   INTEGER,  modifyTimeDt   INTEGER,  modifyTimeInt   INTEGER,  lastQuoteUpdateSuccessTimeInt   INTEGER,  lastQuoteUpdateFailTimeInt   INTEGER,  sort_by   INTEGER        DEFAULT ( 9999 ),  tmpcol1   INTEGER        DEFAULT ( 0 ),  tmpcol2   INTEGER        DEFAULT ( 0 ) );";
        }
    }
}
