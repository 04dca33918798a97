/*
 * Shows RAS tracing around a caught exception: main traces its entry with the arguments, problem
 * always throws an IOException that main passes to RAS.exception, then BasicSample2 runs before
 * main's exit trace.
 */
package com.ibm.tivoli.itm.WASIH855.ras.samples;

import com.ibm.tivoli.itm.WASIH855.ras.RAS;
import com.ibm.tivoli.itm.WASIH855.ras.RASLevel;

import java.io.IOException;

public class BasicSample
{
    static public void main(String[] args)
    {
    	// the args are not needed but one must remember to pass them to RAS
        RAS.entry(RASLevel.DEBUG_MIN, args);

        System.out.println("Inside Basic Sample");

        try
        {
            RAS.traceText(RASLevel.DEBUG_MIN, "Going to hit a problem..");
            problem();
        }
        catch (IOException e)
        {
            RAS.exception(e);
        }

        // This runs after the catch, so the second sample is reached even though problem failed.
        BasicSample2.main();

        RAS.exit(RASLevel.DEBUG_MIN);

    }

    static private void problem() throws IOException
    {
        RAS.entry(RASLevel.DEBUG_MIN);

        throw new IOException("Just for example...");
    }
}
