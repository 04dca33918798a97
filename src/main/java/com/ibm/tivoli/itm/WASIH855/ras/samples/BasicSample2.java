/*
 * Called from BasicSample.main, it traces entry and exit at DEBUG_MIN, with a DEBUG_MID text and
 * one RAS.logText call between them.
 */
package com.ibm.tivoli.itm.WASIH855.ras.samples;

import com.ibm.tivoli.itm.WASIH855.ras.RAS;
import com.ibm.tivoli.itm.WASIH855.ras.RASLevel;

public class BasicSample2
{
	static public void main()
	{
		RAS.entry(RASLevel.DEBUG_MIN);	

		System.out.println("Inside Basic Sample 2");
				
		RAS.traceText(RASLevel.DEBUG_MID, "Inside Basic Sample 2");
				
		RAS.logText("KCIRAS0001");
		
		RAS.exit(RASLevel.DEBUG_MIN);
	}
}
