package com.ibm.tivoli.itm.WASIH855.ras;

import com.ibm.log.Level;

/**
 * Provides RAS Logging levels.<p>
 *
 * <u>Note: </u> new levels can be added by adding an extra field.
 */
public class RASLevel
{
    /**
     * These ID constants must stay declared above the public RASLevel constants. Static fields
     * initialize in textual order, so the constructors below would otherwise receive null.
     */
    private static final Integer    LOG_ERR_ID              = new Integer(1);
    private static final Integer    LOG_INFO_ID             = new Integer(2);
    private static final Integer    DEBUG_MIN_ID            = new Integer(3);
    private static final Integer    DEBUG_MID_ID            = new Integer(4);
    private static final Integer    DEBUG_MAX_ID            = new Integer(5);

    private static final String     LOG_ERR_NAME            = "LOG_ERR";
    private static final String     LOG_INFO_NAME           = "LOG_INFO";
    private static final String     DEBUG_MIN_NAME          = "DEBUG_MIN";
    private static final String     DEBUG_MID_NAME          = "DEBUG_MID";
    private static final String     DEBUG_MAX_NAME          = "DEBUG_MAX";

    /**
     * RASLevel that corresponds to the LOG_ERR RAS Trace Level.
     */
    public static final RASLevel    LOG_ERR                 = new RASLevel(RASLevel.LOG_ERR_ID);
    /**
     * RASLevel that corresponds to the LOG_INFO RAS Trace Level.
     */
    public static final RASLevel    LOG_INFO                = new RASLevel(RASLevel.LOG_INFO_ID);
    /**
     * RASLevel that corresponds to the DEBUG_MIN RAS Trace Level.
     */
    public static final RASLevel    DEBUG_MIN               = new RASLevel(RASLevel.DEBUG_MIN_ID);
    /**
     * RASLevel that corresponds to the DEBUG_MID RAS Trace Level.
     */
    public static final RASLevel    DEBUG_MID               = new RASLevel(RASLevel.DEBUG_MID_ID);
    /**
     * RASLevel that corresponds to the DEBUG_MAX RAS Trace Level.
     */
    public static final RASLevel    DEBUG_MAX               = new RASLevel(RASLevel.DEBUG_MAX_ID);
                                                            
    
    /**
     * May hold any Integer. IDs without a row in levels map to the name "ALL" and to Level.ALL.
     */
    private Integer                 id;
    
    /**
     * Each row is {id, name, Level} in that order. The lookups match on column 0 or 1 and cast
     * columns 1 and 2, so a new level needs all three entries in this layout.
     */
    private static final Object[][] levels                  = { { LOG_ERR_ID, LOG_ERR_NAME, Level.ERROR },
                                                                { LOG_INFO_ID, LOG_INFO_NAME, Level.INFO },
                                                                { DEBUG_MIN_ID, DEBUG_MIN_NAME, Level.DEBUG_MIN },
                                                                { DEBUG_MID_ID, DEBUG_MID_NAME, Level.DEBUG_MID },
                                                                { DEBUG_MAX_ID, DEBUG_MAX_NAME, Level.DEBUG_MAX } };

    /**
     * Create a RASLevel instance from a level id.<p>
     * 
     * @param aLevelID The ID of the level to create.
     *
     */
    public RASLevel(
        Integer aLevelID)
    {
        id = aLevelID;
    }

    /**
     * Create a RASLevel instance from a level name.
     * 
     * @param aLevelName The name of the level to create
     * 
     */
    public RASLevel(String aLevelName)
    {
        // An unknown name yields id 0, which has no row, so getName then returns "ALL".
        id = getIDForName(aLevelName);
    }

    /**
     * Get the ID associated with this RASLevel instance.
     * 
     * @return The ID belonging to this RASLevel
     * 
     */
    public Integer getId()
    {
        return id;
    }

    /**
     * Set the ID associated with this instance.<p>
     * 
     * <u>Note:</u> This should never be used as an API function, just used for internal use
     * 
     * @param aLevelID The ID of the RASLevel to create
     * 
     */
    public void setId(Integer aLevelID)
    {
        // Called on a shared constant such as LOG_ERR, this changes that level for every user of
        // the constant.
        id = aLevelID;
    }

    /**
     * Get the name of the RASLevel tied to this RASLevel instance.
     * 
     * @return The name of the level belonging to this RASLevel
     * 
     */
    public String getName()
    {
        return getNameForID(getId());
    }

    /**
     * Get the original RAS Level for this RASLevel.<p>
     * 
     * This method is used for backward compatibility when calling into RAS methods that use the 'Level' object.
     * 
     * @return The 'original' level matching this RASLevel
     * 
     */
    public Level getOriginalRASLevel()
    {
        // Linear scan with the first matching row winning. Integer.equals compares values, so an
        // equal id from any source matches.
        for (int i = 0; i < levels.length; i++)
            if (levels[i][0].equals(id))
                return (Level) levels[i][2];
        // Fallback for an id with no row, including 0 and null.
        return Level.ALL;
    }

    /**
     * Static method for looking up Level Names from ID.
     * 
     * @param aLevelID The ID of the level for which you want the name returned
     * @return The name of the level called for or "ALL" if the level does not exist
     * 
     */
    public static String getNameForID(Integer aLevelID)
    {
        // Same scan as getOriginalRASLevel. For example, id 4 returns "DEBUG_MID".
        for (int i = 0; i < levels.length; i++)
            if (levels[i][0].equals(aLevelID))
                return (String) levels[i][1];
        return "ALL";
    }

    /**
     * Static method for looking up Level IDs from Names.
     * 
     * @param aLevelName The name of the level for which you want the ID returned
     * @return The ID of the level named in the argument or 0 if the level does not exist
     * 
     */
    public static Integer getIDForName(String aLevelName)
    {
        // Matching is exact and case-sensitive: "log_err" finds nothing. A null name matches no
        // row and does not throw.
        for (int i = 0; i < levels.length; i++)
            if (levels[i][1].equals(aLevelName))
                return (Integer) levels[i][0];
        // 0 is not a valid level id and acts as the "not found" value.
        return new Integer(0);
    }
}
