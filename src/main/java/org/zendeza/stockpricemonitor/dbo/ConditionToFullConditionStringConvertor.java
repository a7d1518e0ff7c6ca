/*
 * Builds a one-line readable description of a reminder condition from its stored condition code,
 * comparison text, threshold value and market type. The constructor loads the code-to-display-name
 * map once through ConditionToRealnameConvertor. getConditionString then joins the display name,
 * the comparison text, the formatted value and a unit suffix that getBaseNumber picks.
 */
package org.zendeza.stockpricemonitor.dbo;

import android.content.Context;

import java.util.HashMap;

import org.zendeza.stockpricemonitor.R;
import org.zendeza.stockpricemonitor.Utils;

public class ConditionToFullConditionStringConvertor {

	private HashMap<String, String> mapping_condition1_value_name;
	private Context context;
	
	public ConditionToFullConditionStringConvertor(Context context)
	{
		this.context = context;
		mapping_condition1_value_name = ConditionToRealnameConvertor.getConditionMappingValueToRealname(context);
	}
	
	/**
	 * Takes the first branch for codes missing from the map, including a null code, and outputs
	 * only the "stopped to support" text. The other branch calls toString on conditionValue and
	 * trim on stock_type and condition1, so all three must be non-null there.
	 */
	public String getConditionString(String stock_type, String condition1, Double conditionValue, String condition2)
	{
		StringBuffer buffCondition1 = new StringBuffer();
		if(mapping_condition1_value_name.get(condition1) == null)
		{
			buffCondition1.append(context.getResources().getString(R.string.condition_has_stopped_to_support));
		}
		else
		{
			buffCondition1.append(mapping_condition1_value_name.get(condition1));
			buffCondition1.append(condition2);
			buffCondition1.append(Utils.formatThisMoney(conditionValue.toString(), 0));
			buffCondition1.append(getBaseNumber(stock_type.trim(), condition1.trim()));
		}
		
		return buffCondition1.toString();
	}
	
	private String getBaseNumber(String stock_type, String condition1)
	{
		// Matches are case-insensitive. "avolume_money" gives the amount unit and "avolume" gives
		// the count unit. For "tse", "up_percent" or "down_percent" gives the percent unit and any
		// other code gives the money unit. For any other stock_type, non-percent codes give the
		// point unit instead.
		return (condition1.equalsIgnoreCase("avolume_money"))?context.getResources().getString(R.string.strBaseAmount):
         	   (condition1.equalsIgnoreCase("avolume"))?context.getResources().getString(R.string.strBaseCount2):
            	   (stock_type.equalsIgnoreCase("tse"))?
            			   ((condition1.equalsIgnoreCase("up_percent") || condition1.equalsIgnoreCase("down_percent"))?context.getResources().getString(R.string.strBasePercent):context.getResources().getString(R.string.strBaseMoney)):
            				   ((condition1.equalsIgnoreCase("up_percent") || condition1.equalsIgnoreCase("down_percent"))?context.getResources().getString(R.string.strBasePercent):context.getResources().getString(R.string.strBasePoint));			       
	}
}
