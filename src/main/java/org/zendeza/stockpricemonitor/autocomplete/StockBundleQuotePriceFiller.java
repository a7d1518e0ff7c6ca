/*
 * Writes fetched quotes onto StockNameIdMapper records and then raises reminders for records that
 * meet their stored conditions. fillPrices splits the list into a batch looked up with one
 * StockTwConvertor request and an index group looked up in the full StockIdxConvertor list. It
 * writes price, previous close, pre-open, frozen and unable-to-quote state back onto each mapper.
 * getMatchConditionStocks reads those same fields, compares the value picked by condition1 against
 * the condition value using the condition2 operator, and flags matches. handleMatchConditionStocks
 * persists the matches, may wake the screen, and turns them into notifications.
 */
package org.zendeza.stockpricemonitor.autocomplete;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.zendeza.stockpricemonitor.BackgroundScheduler;
import org.zendeza.stockpricemonitor.GlobalApplication;
import org.zendeza.stockpricemonitor.Notify;
import org.zendeza.stockpricemonitor.R;
import org.zendeza.stockpricemonitor.Utils;
import org.zendeza.stockpricemonitor.dbo.ConditionToRealnameConvertor;
import org.zendeza.stockpricemonitor.dbo.EntityToStorageBridge;
import org.zendeza.stockpricemonitor.dbo.StockNotify;
import org.zendeza.stockpricemonitor.entity.StockIndexData;
import org.zendeza.stockpricemonitor.entity.StockInfoData;
import org.zendeza.stockpricemonitor.entity.StockNameIdMapper;
import org.zendeza.stockpricemonitor.exception.ConnectToQuoteServerException;

public class StockBundleQuotePriceFiller {
	  // true: success or partial success for the whole process
	  // false: total failure for the whole process
	public static boolean fillPrices (Context context, 
											  ArrayList<StockNameIdMapper> stocks,
											  boolean boolGetRelatedPrice) throws ConnectToQuoteServerException {
		// Stays true unless the batch request returns nothing or an exception escapes the
		// per-stock handling; an empty index download leaves it true.
		boolean boolSuccessGetQuoteFromServer = true;
		
		try {
			boolean boolSourceTse = false;
			boolean boolSourceIdx = false;
			
			ArrayList<String> arrTseStocksServerId = new ArrayList<String>();
			ArrayList<Integer> arrTseStocksIndex = new ArrayList<Integer>();
			ArrayList<Integer> arrTseIdxIndex = new ArrayList<Integer>();
			
			Utils.makeLogInfo("Stock count="+String.valueOf(stocks.size()));
			for (int i=0, intStocksSize = stocks.size(); i<intStocksSize; i++) {
				// Every stock starts flagged and is cleared only when a matching quote parses, so
				// stocks missing from the server reply stay flagged.
				stocks.get(i).setUnable_to_get_quote(true);
				
				// "tse" stocks, and "idx" stocks whose tse_type is 1, join the batch; other "idx"
				// stocks use the index list, and any other type is only flagged.
				if ("tse".equalsIgnoreCase(stocks.get(i).getStock_type())) {
					boolSourceTse = true;
					if (arrTseStocksServerId.contains(stocks.get(i).getServerId()) == false)
						arrTseStocksServerId.add(stocks.get(i).getServerId());
					// Positions are kept even when a server id repeats, so two mappers sharing an
					// id are both filled from one quote.
					arrTseStocksIndex.add(i);
				} else if ("idx".equalsIgnoreCase(stocks.get(i).getStock_type())) {
					if (stocks.get(i).getTse_type().intValue() == 1) {
						boolSourceTse = true;
						if (arrTseStocksServerId.contains(stocks.get(i).getServerId()) == false)
							arrTseStocksServerId.add(stocks.get(i).getServerId());
						arrTseStocksIndex.add(i);
					} else {
						boolSourceIdx = true;
						arrTseIdxIndex.add(i);
					}
				}
			}
			
			if (boolSourceTse && !arrTseStocksServerId.isEmpty()) {
				ArrayList<StockInfoData> arrStocksInfo = StockTwConvertor.getStockInfoFromWeb(context, arrTseStocksServerId, 10000);
				if (arrStocksInfo != null && !arrStocksInfo.isEmpty()) {
					HashMap<String, StockInfoData> mapStocks = new HashMap<String, StockInfoData>();
					StringBuffer id;
					for (StockInfoData data : arrStocksInfo) {
						id = new StringBuffer();
						// Keys are ex + "_" + ch, and lookups use serverId + ".tw": for example ex
						// "x" and ch "1.tw" give "x_1.tw", matched by serverId "x_1". The first
						// record for a key wins.
						id.append(data.getEx()+"_"+data.getCh());
						if (mapStocks.containsKey(id.toString()) == false)
							mapStocks.put(id.toString(), data);
					}
					
					if (!mapStocks.isEmpty()) {
						StockNameIdMapper data;
						StockInfoData quoteInfo;
						for (Integer intIndex : arrTseStocksIndex) {
							data = stocks.get(intIndex);
							if (mapStocks.containsKey(data.getServerId() + ".tw")) {
								quoteInfo = mapStocks.get(data.getServerId() + ".tw");
								
								if (boolGetRelatedPrice) {
									try {
										// Null or non-numeric fields become 0; if any parse
										// throws, the remaining fields in this block keep their
										// previous values.
										data.setVolume(((quoteInfo.getV() != null) && Utils.isValidNumber(quoteInfo.getV())) ? Integer.valueOf(quoteInfo.getV()).intValue() : 0);
										data.setOpen(((quoteInfo.getO() != null) && Utils.isValidNumber(quoteInfo.getO())) ? Double.valueOf(quoteInfo.getO()).doubleValue() : 0);
										data.setHigh(((quoteInfo.getH() != null) && Utils.isValidNumber(quoteInfo.getH())) ? Double.valueOf(quoteInfo.getH()).doubleValue() : 0);
										data.setLow(((quoteInfo.getL() != null) && Utils.isValidNumber(quoteInfo.getL())) ? Double.valueOf(quoteInfo.getL()).doubleValue() : 0);
									} catch (Exception ex) {}
								}
								
								try {
									// There are three cases. If T and Y are present but Z is
									// empty, the stock is pre-open and Y becomes the pre-open
									// price, with the current price untouched. If Z or Y is empty,
									// the quote counts as failed. Otherwise the stock is priced
									// from Z.
									if (!Utils.isEmpty(quoteInfo.getT()) && !Utils.isEmpty(quoteInfo.getY()) && Utils.isEmpty(quoteInfo.getZ())) {
										data.setPreOpenPrice(Double.valueOf(quoteInfo.getY()));
										data.setNowPreOpen(true);
									} else if (Utils.isEmpty(quoteInfo.getZ()) || Utils.isEmpty(quoteInfo.getY())) {
										throw new Exception();
									} else {
										// When Z is "-", the price comes from the A list first,
										// then the B list. It takes the first "_" entry, or the
										// second when the first is 0: "0_12.5" gives 12.5 and
										// "13_12.5" gives 13.
										if ("-".equals(quoteInfo.getZ()) && (!Utils.isEmpty(quoteInfo.getA()) || !Utils.isEmpty(quoteInfo.getB()))) { 
											
											boolean isPriceSetYet = false;
											if (!Utils.isEmpty(quoteInfo.getA()) && !"-".equals(quoteInfo.getA())) 
											{
												String askedPrices[] = quoteInfo.getA().split("_");
												if (askedPrices.length > 1 && Double.valueOf(askedPrices[0]).doubleValue() == 0)
													data.setCurrentPrice(Double.valueOf(askedPrices[1]));
												else
													data.setCurrentPrice(Double.valueOf(askedPrices[0]));
												isPriceSetYet = true;
											}
											
											if (!isPriceSetYet && !Utils.isEmpty(quoteInfo.getB()) && !"-".equals(quoteInfo.getB())) 
											{
												String buyPrices[] = quoteInfo.getB().split("_");
												if (buyPrices.length > 1 && Double.valueOf(buyPrices[0]).doubleValue() == 0)
													data.setCurrentPrice(Double.valueOf(buyPrices[1]));
												else
													data.setCurrentPrice(Double.valueOf(buyPrices[0]));
												isPriceSetYet = true;
											}
										
											if (!isPriceSetYet)
												throw new NumberFormatException();
										} else
											data.setCurrentPrice(Double.valueOf(quoteInfo.getZ()));
										// Y is used as the previous-day price, which the up, down
										// and percent conditions later subtract from.
										data.setCurrentLastDayPrice(Double.valueOf(quoteInfo.getY()));
										
										// A "-" in either F or G marks the stock frozen, and both
										// must be non-null to test.
										if (quoteInfo.getF() != null && quoteInfo.getG() != null &&
												(quoteInfo.getF().equals("-") || quoteInfo.getG().equals("-"))) {
											data.setFrozen(true);
										} else {
											data.setFrozen(false);
										}
										
										data.setNowPreOpen(false);
									}
									
									// Reached only when no exception was thrown above; both catch
									// blocks leave the stock flagged and not pre-open.
									data.setUnable_to_get_quote(false);
								} catch (NumberFormatException ex_inner) {
									data.setUnable_to_get_quote(true);
									data.setNowPreOpen(false);
								} catch (Exception ex_inner) {
									data.setUnable_to_get_quote(true);
									data.setNowPreOpen(false);
								}
							}
						} 
					}
				} else {
					// Only a null or empty batch reply flips the result; a reply that lacks some
					// ids does not.
					boolSuccessGetQuoteFromServer = false;
				}
			}
			
			if (boolSourceIdx) {
				ArrayList<StockIndexData> arrStocksIdx = StockIdxConvertor.getAllIdxFromWeb(context, 10000);
				if (arrStocksIdx != null && !arrStocksIdx.isEmpty()) {
					HashMap<String, StockIndexData> mapIdx = new HashMap<String, StockIndexData>();
					String id;
					for (StockIndexData data : arrStocksIdx) {
						// "&amp;", "amp;" and "&" are stripped the same way as in getSingleIdx.
						// serverId is compared unchanged, so stored ids must already be in the
						// stripped form.
						id = data.getStockNo().trim().replace("&amp;", "").replace("amp;", "").replace("&", "");
						if (mapIdx.containsKey(id) == false)
							mapIdx.put(id, data);
					}
					
					if (!mapIdx.isEmpty()) {
						StockNameIdMapper data;
						StockIndexData quoteInfo;
						for (Integer intIndex : arrTseIdxIndex) {
							data = stocks.get(intIndex);
							if (mapIdx.containsKey(data.getServerId())) {
								quoteInfo = mapIdx.get(data.getServerId());
								
								// Index quotes never count as pre-open, so the flag is cleared
								// before parsing.
								data.setNowPreOpen(false);
								
								if (boolGetRelatedPrice) {
									try {
										data.setVolume(0);
										// Index data gives only one price, so open, high and low
										// all take the deal price, and volume is 0.
										data.setOpen(Utils.isDoubleNullOrZero(quoteInfo.getDeal())?0:quoteInfo.getDeal().doubleValue());
										data.setHigh(Utils.isDoubleNullOrZero(quoteInfo.getDeal())?0:quoteInfo.getDeal().doubleValue());
										data.setLow(Utils.isDoubleNullOrZero(quoteInfo.getDeal())?0:quoteInfo.getDeal().doubleValue());
									} catch (Exception ex) {}
								}
								
								try {
									if (quoteInfo.getDeal() == null)
										throw new Exception();
									
									if (quoteInfo.getChange() == null) 
										quoteInfo.setChange(0.0);
									
									data.setCurrentPrice(quoteInfo.getDeal());
									// The previous price is worked out as deal minus change: deal
									// 105 with change 5 gives 100.
									data.setCurrentLastDayPrice(quoteInfo.getDeal() - quoteInfo.getChange());
									data.setUnable_to_get_quote(false);
								} catch (NumberFormatException ex_inner) {
									data.setUnable_to_get_quote(true);
								} catch (Exception ex_inner) {
									data.setUnable_to_get_quote(true);
								}
							}
						} 
					}
				}
			}
		} catch (Exception ex_Overall) {
			// An exception here stops all remaining stocks; mappers already processed keep their
			// new values.
			Utils.makeLogInfo("[fillPrices] Overall exception happened." + ex_Overall.getMessage());
			
			boolSuccessGetQuoteFromServer = false;
		}
		return boolSuccessGetQuoteFromServer;
	}
	
	/**
	 * Returns true only for remind_type 2 with a nonzero remind-after time that the current time
	 * has not reached. With an after-time of 1000, a current time of 900 gives true and 1000 gives
	 * false.
	 */
	public static boolean isWithinDontRemindTimeScope (long currentTimeInt, StockNameIdMapper mapper) {
		boolean result = false;
				
		if (mapper != null && mapper.getRemind_type() != null && mapper.getRemindMeAfterTimeInt() != null) {
			long remindMeAfterTimeInt = mapper.getRemindMeAfterTimeInt();
			if (mapper.getRemind_type().intValue() == 2 && remindMeAfterTimeInt != 0 && currentTimeInt < remindMeAfterTimeInt)
				result = true;
		}
				
		return result;
	}
	
	public static ArrayList<StockNameIdMapper> getMatchConditionStocks (Context context, ArrayList<StockNameIdMapper> quoteStocks) {
		// Stays empty when reminders are disabled.
		ArrayList<StockNameIdMapper> matchStocks = new ArrayList<StockNameIdMapper>();
		
		long currentTimeInt = Utils.getCurrentAndroidSystemTimestampInSecs();
	
		final boolean isEnableReminder = BackgroundScheduler.isEnableReminder(context);
		if (isEnableReminder) {
			for (StockNameIdMapper mapper : quoteStocks) {
				// Skips disabled, unquoted, pre-open and already-notified stocks. Because a match
				// sets notify, a later call skips that stock until the flag is cleared.
				if (!mapper.getEnable() || mapper.getUnable_to_get_quote() || mapper.isNowPreOpen() || 
						mapper.isNotify())
					continue;
				try {
					// A current price of 0 means no usable quote, so the stock is never matched.
					if (mapper.getCurrentPrice().doubleValue() != 0 && !isWithinDontRemindTimeScope(currentTimeInt, mapper)) {
						// An unknown condition1 leaves the left value at 0.
						Double comparatorLeftValue = 0d;
						
						if ("deal".equals(mapper.getCondition1())) {
							comparatorLeftValue = mapper.getCurrentPrice();
						} else if ("avolume".equals(mapper.getCondition1())) {
							comparatorLeftValue = (double) mapper.getVolume().intValue();
						} else if ("avolume_money".equals(mapper.getCondition1())) {
							// For example, a volume of 2500 gives 25.0.
							comparatorLeftValue = (double) mapper.getVolume().intValue() / 100;
						} else if ("open".equals(mapper.getCondition1())) {
							comparatorLeftValue = mapper.getOpen();
						} else if ("up".equals(mapper.getCondition1())) {
							comparatorLeftValue = mapper.getCurrentPrice() -  mapper.getCurrentLastDayPrice();
						} else if ("down".equals(mapper.getCondition1())) {
							comparatorLeftValue = mapper.getCurrentLastDayPrice() - mapper.getCurrentPrice();
						} else if ("up_percent".equals(mapper.getCondition1())) {
							// A current price of 110 against a previous price of 100 gives 10.0.
							comparatorLeftValue = 100 * ((mapper.getCurrentPrice() -  mapper.getCurrentLastDayPrice()) / mapper.getCurrentLastDayPrice());
						} else if ("down_percent".equals(mapper.getCondition1())) {
							comparatorLeftValue = 100 * ((mapper.getCurrentLastDayPrice() - mapper.getCurrentPrice()) / mapper.getCurrentLastDayPrice());
						} else if ("high".equals(mapper.getCondition1())) {
							comparatorLeftValue = mapper.getHigh();
						} else if ("low".equals(mapper.getCondition1())) {
							comparatorLeftValue = mapper.getLow();
						}
						
						// An unknown condition2 never matches.
						boolean boolMatchCondition = false;
						if (">=".equals(mapper.getCondition2()))  {
							if (comparatorLeftValue.doubleValue() >= mapper.getConditionValue().doubleValue())
								boolMatchCondition = true;
						} else if (">".equals(mapper.getCondition2())) {
							if (comparatorLeftValue.doubleValue() > mapper.getConditionValue().doubleValue())
								boolMatchCondition = true;
						} else if ("<=".equals(mapper.getCondition2())) {
							if (comparatorLeftValue.doubleValue() <= mapper.getConditionValue().doubleValue())
								boolMatchCondition = true;
						} else if ("<".equals(mapper.getCondition2())) {
							if (comparatorLeftValue.doubleValue() < mapper.getConditionValue().doubleValue())
								boolMatchCondition = true;
						}
						
						if (boolMatchCondition) {
							// The flags are set on the caller's mapper objects, not on copies.
							mapper.setNotify(true);
							mapper.setMatchCondition(true);
							matchStocks.add(mapper);
						}
					}
				} catch (Exception ex) {
					// Any failure, such as a null volume or condition value, clears both flags and
					// moves on to the next stock.
					mapper.setNotify(false);
					mapper.setMatchCondition(false);
				}
			}
		}
		return matchStocks;
	}
	
	/**
	 * Returns true only when at least one stock matched and building the notifications finished;
	 * it returns false for no matches or for any exception.
	 */
	public static boolean handleMatchConditionStocks (Context context, SQLiteDatabase db, ArrayList<StockNameIdMapper> quoteStocks) {
		try {	
			ArrayList<StockNameIdMapper> matchQuoteStocks = getMatchConditionStocks(context, quoteStocks);
			boolean boolHandled = false;
			if (matchQuoteStocks != null && !matchQuoteStocks.isEmpty()) {
				boolHandled = true;
				// The persist result is ignored, so notifications are still built if saving fails.
				if (!EntityToStorageBridge.persistConditionMatchNotifyOn(context, db, matchQuoteStocks)) {}
						
				boolean boolDoWakeLock = false;
				try {
					// detect the foreground running status
					GlobalApplication app = (GlobalApplication)context.getApplicationContext();
					if (app.isForegroundRunning() == false) { // in background
						// The wake lock is used only while the app is not in the foreground, and
						// the setting defaults to on.
						boolDoWakeLock = Utils.getPrefSettingsBoolean(context, "settings_notification_do_wakelock_when_hibernate", true);
					}
					
					// do wake lock
					if (boolDoWakeLock) {
						PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
						PowerManager.WakeLock wakelock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "StockReminderWakelock");
						// A 1500 ms timeout releases the lock without an explicit release call.
						wakelock.acquire(1500);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				// map the condition1 values to their display names
				HashMap<String, String> mapping_condition1_value_name = ConditionToRealnameConvertor.getConditionMappingValueToRealname(context);
				
				ArrayList<StockNotify> stocks = new ArrayList<StockNotify>();
				for (StockNameIdMapper mapper : matchQuoteStocks) {
					Utils.makeLogInfo(mapper.getInternalGoodsId()+" Notify: "+String.valueOf(mapper.isNotify()));
					String strCondition1 = mapper.getCondition1();
					// A condition1 with no display name is shown as its raw value.
					if (mapping_condition1_value_name.containsKey(strCondition1)) {
						strCondition1 = mapping_condition1_value_name.get(strCondition1);
					}
					
					StockNotify stock = new StockNotify();
					// The database id serves as both the record id and the notification id.
					stock.setId(mapper.getDbId());
					stock.setNotify_id(mapper.getDbId());
					stock.setTestNotification(false);
					stock.setOngoing(false);
					stock.setAutoCancel(true);
					stock.setTicker(context.getResources().getString(R.string.notification_goods_has_matched_condition_ticker, 
							mapper.getDisplayName(), mapper.getInternalGoodsId(), strCondition1+mapper.getCondition2()+String.valueOf(mapper.getConditionValue())));
					stock.setContentTitle(context.getResources().getString(R.string.notification_goods_has_matched_condition_title, 
							mapper.getDisplayName(), mapper.getInternalGoodsId()));
					stock.setContentText(context.getResources().getString(R.string.notification_goods_has_matched_condition_content_text, 
							strCondition1+mapper.getCondition2()+String.valueOf(mapper.getConditionValue())));
							
					stocks.add(stock);
				}
				
				Notify.generateNotificationStocks(context, stocks);
			}
			
			return boolHandled;
		} catch (Exception ex) {
			// A failure after the matches were flagged still returns false, but the flags set on
			// the mappers stay.
			Utils.makeLogInfo("Exception: " + ex.getMessage());
		}
		
		return false;
	}
}
