/*
 * Builds a map from condition code to display name by pairing two string-array resources index by
 * index, so both arrays must list entries in the same order.
 */
package org.zendeza.stockpricemonitor.dbo;

import android.content.Context;

import java.util.HashMap;

import org.zendeza.stockpricemonitor.R;

public class ConditionToRealnameConvertor {

	public static HashMap<String, String> getConditionMappingValueToRealname(Context context)
	{		
		String[] mapping_condition_name = context.getResources().getStringArray(R.array.mapping_condition_name);
		String[] mapping_condition_value = context.getResources().getStringArray(R.array.mapping_condition_value);
		
		HashMap<String, String> mapping_condition1_value_name = new HashMap<String, String>();
		// Loops over the value array's length, so the name array must be at least as long or
		// indexing throws. When a code repeats, the first name seen for it is kept.
		for(int i=0; i<mapping_condition_value.length; i++)
		{
			if(!mapping_condition1_value_name.containsKey(mapping_condition_value[i]))
			{
				mapping_condition1_value_name.put(mapping_condition_value[i], mapping_condition_name[i]);
			}
		}
		return mapping_condition1_value_name;
	}
}
