/*
 * The trace file handler is opened lazily on the first write and then reused. setCandleHome closes
 * it so that the next write opens a file under the new directory. The entry, exit and traceText
 * overloads either find the caller on the stack or take class and method names as given. write and
 * setCandleHome are both static synchronized, so lines from several threads do not interleave and
 * a change of home cannot run in the middle of a write.
 */
package com.ibm.tivoli.itm.WASIH855.ras;

import com.ibm.tivoli.itm.WASIH855.Messages;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Static trace layer. Every call writes one line to the trace file
 * &lt;candle home&gt;/logs/{@value #TRACE_FILE_NAME}: the time, the level name, the calling class
 * and method, and the text. Candle home is the temp folder until setCandleHome is called.
 */
public class RAS
{
    /**
     * Name of the trace file under &lt;candle home&gt;/logs.
     */
    public static final String TRACE_FILE_NAME = "ewas_trace.log";

    /**
     * The subfolder of candle home that holds the trace file; it also names the file in the error
     * printed when a write fails.
     */
    private static final String LOGS_DIR = "logs";

    /**
     * Starts at the JVM temp folder, so traces written before setCandleHome go to <temp>/logs.
     */
    private static String candleHome = System.getProperty("java.io.tmpdir");

    /**
     * Created on the first write and dropped by setCandleHome; it is touched only under the class
     * lock.
     */
    private static FileHanlderWithChmod handler = null;

    private RAS()
    {
    }

    /**
     * Sets the directory whose logs folder holds the trace file; later lines are written there.
     */
    public static synchronized void setCandleHome(String dir)
    {
        // Clearing the handler makes the next write reopen the file under dir, while lines already
        // written stay in the old file.
        candleHome = dir;
        if (handler != null)
        {
            handler.close();
            handler = null;
        }
    }

    public static void entry(RASLevel level)
    {
        write(level, caller(), "ENTRY", null);
    }

    public static void entry(RASLevel level, Object arg)
    {
        write(level, caller(), "ENTRY " + arg, null);
    }

    public static void entry(RASLevel level, Object[] args)
    {
        // A null array prints as ENTRY null; otherwise the elements print as a list, such as ENTRY
        // [a, ********].
        write(level, caller(), "ENTRY " + (args == null ? null : Arrays.asList(args)), null);
    }

    public static void entry(RASLevel level, Object arg1, Object arg2)
    {
        // The two arguments are wrapped in an array so they print as a two-element list.
        entry(level, new Object[] {arg1, arg2});
    }

    /**
     * The given names are used instead of a stack search, so the line names whatever the caller
     * passes.
     */
    public static void entry(RASLevel level, String className, String methodName)
    {
        write(level, className + "." + methodName, "ENTRY", null);
    }

    public static void exit(RASLevel level)
    {
        write(level, caller(), "EXIT", null);
    }

    public static void exit(RASLevel level, Object result)
    {
        write(level, caller(), "EXIT " + result, null);
    }

    public static void exit(RASLevel level, Object result, String text)
    {
        write(level, caller(), "EXIT " + result + " " + text, null);
    }

    public static void exit(RASLevel level, String className, String methodName)
    {
        write(level, className + "." + methodName, "EXIT", null);
    }

    public static void traceText(RASLevel level, String text)
    {
        write(level, caller(), text, null);
    }

    public static void traceText(RASLevel level, String text, Throwable t)
    {
        write(level, caller(), text, t);
    }

    public static void traceText(RASLevel level, String className, String methodName, String text)
    {
        write(level, className + "." + methodName, text, null);
    }

    public static void exception(Throwable t)
    {
        // Exceptions are always written at LOG_ERR, with the stack trace appended.
        write(RASLevel.LOG_ERR, caller(), "EXCEPTION", t);
    }

    public static void exception(Throwable t, String text)
    {
        write(RASLevel.LOG_ERR, caller(), "EXCEPTION " + text, t);
    }

    /**
     * Writes the text that the message bundle holds for the id, at LOG_INFO.
     */
    public static void logText(String messageId)
    {
        // The message text is looked up in the bundle at the moment the line is written.
        write(RASLevel.LOG_INFO, caller(), Messages.getString(messageId), null);
    }

    /**
     * The first stack frame outside this class.
     */
    private static String caller()
    {
        // Frame 0 is this method, so the scan skips caller() and the public RAS overload that
        // called it. It returns the first frame of another class with its method, such as
        // EwasProfile.addUser, or unknown when there is none.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        for (int i = 0; i < stack.length; i++)
        {
            if (!stack[i].getClassName().equals(RAS.class.getName()))
                return stack[i].getClassName() + "." + stack[i].getMethodName();
        }
        return "unknown";
    }

    private static synchronized void write(RASLevel level, String where, String text, Throwable t)
    {
        StringBuffer line = new StringBuffer();
        // The line holds a timestamp to milliseconds, then the level name, the caller and the
        // text, each separated by one space.
        line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
        line.append(' ').append(level.getName()).append(' ').append(where).append(' ').append(text);
        if (t != null)
        {
            StringWriter stack = new StringWriter();
            t.printStackTrace(new PrintWriter(stack));
            // The trimmed stack trace follows on new lines, so one exception call can span several
            // lines of the file.
            line.append(System.getProperty("line.separator")).append(stack.toString().trim());
        }
        try
        {
            if (handler == null)
            {
                handler = new FileHanlderWithChmod(candleHome, LOGS_DIR, TRACE_FILE_NAME);
                handler.setExecuteChmod(true);
            }
            handler.write(level.getOriginalRASLevel(), line.toString());
        }
        catch (IOException e)
        {
            // A failing trace write never throws; the error and file path go to stderr instead. If
            // creating the handler failed, it stays null, so the next write tries to open it
            // again.
            System.err.println("Cannot write trace file " + new File(new File(candleHome, LOGS_DIR), TRACE_FILE_NAME)
                    + ": " + e.getMessage());
        }
    }
}
