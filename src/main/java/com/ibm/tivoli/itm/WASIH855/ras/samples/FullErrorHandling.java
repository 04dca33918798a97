package com.ibm.tivoli.itm.WASIH855.ras.samples;

import com.ibm.tivoli.itm.WASIH855.ras.RAS;
import com.ibm.tivoli.itm.WASIH855.ras.RASLevel;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * This class demonstrates different kind of error handling in a console.
 *
 */
public class FullErrorHandling
{
    /**
     * The one reader on standard input, opened by main, so lines it has already buffered reach
     * every later prompt.
     */
    static private BufferedReader stdin;

    static public void main(String[] args)
    {
        RAS.entry(RASLevel.DEBUG_MIN);

        try
        {
            System.out.println("ITM Install error handling demo.");
            System.out.println("1) Predictable failure (invalid number input)");
            System.out.println("2) Unexpected checked exception (IOException)");
            System.out.println("3) Unexpected run-time exception (division by zero)");
            System.out.println("Please choose option: ");

            stdin = new BufferedReader(new InputStreamReader(System.in));
            // Non-numeric input throws NumberFormatException here, which the outer catch treats as
            // a fatal error. Numbers other than 1 to 3 match no case and end normally.
            int option = Integer.parseInt(stdin.readLine());

            switch (option)
            {
                case 1:
                {
                    int rc = FullErrorHandling.predictableFailure();
                    
                    // Only the three PredictableFailureRC codes are handled, and there is no
                    // default branch.
                    switch (rc)
                    {
                        case PredictableFailureRC.FIRST_TIME_SUCCESS:
                            System.out.println("First entered number was valid, well done!");
                            break;
                            
                        case PredictableFailureRC.SUCCESS:
                            System.out.println("Eventually you entered a valid number...");
                            break;
                            
                        case PredictableFailureRC.FAILURE:
                            System.out.println("You failed to enter a valid number.");
                            break;                        
                    }
                   
                    break;
                }
                
                case 2:
                {
                    FullErrorHandling.unexpectedCheckedException();
                    break;
                }
                
                case 3:
                {
                    FullErrorHandling.unexpectedRuntimeException();
                    break;
                }
            }
        }
        catch (Exception e)
        {
            // Every exception from the menu, the parse, or an option ends here. The exit trace is
            // written before System.exit because nothing after it runs.
            RAS.exception(e);
            errorScreen(e);
            RAS.exit(RASLevel.DEBUG_MIN, "Exiting due to an error.");
            System.exit(-1);
        }

        // Reached only when no exception was thrown.
        RAS.exit(RASLevel.DEBUG_MIN);
    }
    
    static private void errorScreen(Exception e)
    {
        RAS.entry(RASLevel.DEBUG_MIN);
            
        System.out.println("An unexpected error occured. Application shutting down.");
        System.out.println("Please contact support");
                    
        RAS.exit(RASLevel.DEBUG_MIN);
    }
    
    static private int predictableFailure() throws IOException
    {
        RAS.entry(RASLevel.DEBUG_MIN);
        
        // The code stays FIRST_TIME_SUCCESS only if the first entry parses. Any invalid entry
        // downgrades it to SUCCESS, and answering "n" sets FAILURE.
        int rc = PredictableFailureRC.FIRST_TIME_SUCCESS;
        
        // The loop ends only on a valid number, an answer of exactly "n" or the end of input.
        do
        {
            try
            {
                int number = FullErrorHandling.enterNumber();
                System.out.println("You have entered: " + number);
                break;                
            }
            catch (NumberFormatException e)
            {
                RAS.traceText(RASLevel.LOG_INFO, "Invalid number entered.");
                rc = PredictableFailureRC.SUCCESS;
                
                System.out.println("Invalid number. Try again ? (y/n)");
                
                String option = stdin.readLine();
                
                // Case-sensitive: "N" or "no" asks for another number. No answer at the end of
                // input counts as "n".
                if (option == null || option.equals("n"))
                {
                    rc = PredictableFailureRC.FAILURE;
                    break;
                }                
            }
        } while (true);
        
        RAS.exit(RASLevel.DEBUG_MIN);
    
        return rc;
    }

    /**
     * NumberFormatException is handled by predictableFailure, while IOException propagates to
     * main's catch. When parsing fails, the exit trace below is skipped.
     */
    static private int enterNumber() throws IOException, NumberFormatException
    {
        RAS.entry(RASLevel.DEBUG_MIN);
        
        System.out.println("Enter an integer");
        System.out.println("(enter invalid number to see how error handling works)");

        int number = Integer.parseInt(stdin.readLine());
        
        RAS.exit(RASLevel.DEBUG_MIN);
        
        return number;
    }
    
    static private void unexpectedCheckedException() throws IOException
    {
        RAS.entry(RASLevel.DEBUG_MIN);
        
        System.out.println("Normally all Windows machines should have C: drive,");
        System.out.println("but programmer made a typo resulting in IOException.");
        System.out.println("See how the program handles it.");
        
        String path = "CwithTypoerror:\\";
        File file = new File(path);
        
        try
        {
            // The IOException from this call is rethrown to main's general handler.
            file.getCanonicalPath();
        }
        catch (IOException e)
        {
            /* 
             * Expected exception has not been handled, so rethrow so that a general error handler could handle it. 
             */
            throw e; 
        }        
        RAS.exit(RASLevel.DEBUG_MIN);
    }    
        
    static private void unexpectedRuntimeException()
    {
        RAS.entry(RASLevel.DEBUG_MIN);
        
        System.out.println("See how run-time NullPointerException is handled.");

        /**
         * It will throw ArithmeticException saying that division by zero is not allowed.
         */
        int i = 7 / 0;
        // Never reached: integer division by zero throws ArithmeticException at run time.
        System.out.println("i = " + i);
        
        RAS.exit(RASLevel.DEBUG_MIN);        
    }
    
    /**
     * Interface fields are compile-time constants, which lets main use them as case labels.
     */
    public static interface PredictableFailureRC
    {
        public static final int FIRST_TIME_SUCCESS = 1;
        public static final int SUCCESS = 2;
        public static final int FAILURE = 3;
    }
}
