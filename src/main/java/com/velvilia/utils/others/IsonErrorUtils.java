/*
 * Maps error code numbers to their details through a static lookup table.
 */
package com.velvilia.utils.others;

import com.velvilia.pubserver.webservices.ison.ErrorCodeInfo;

import java.util.HashMap;
import java.util.Map;

public class IsonErrorUtils {
	
	private static final Map<Integer, ErrorCodeInfo> errorCodeInfos;
	
	static {
		errorCodeInfos = new HashMap<>();
	}

	public static ErrorCodeInfo getErrorCodeInfo(int errorCodeNumber) {
		// Absent numbers yield null from HashMap.get.
		return errorCodeInfos.get(errorCodeNumber); 
	}
}
