package com.ibm.tivoli.itm.WASIH855.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

/**
 * Reads a sectioned "[name]" / "key=value" file into one Properties object per section. Properties
 * that come before the first section header are stored under the section "".
 */
public class ITMVerFileParser
{
	private HashMap	sections	= new HashMap();

	private String	commentString;

	/**
	 * Constructor
	 * 
	 * @param verFile
	 * @param commentString
	 */
	public ITMVerFileParser(File verFile, String commentString)
	{
		this.commentString	= commentString;

		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new FileReader(verFile));
			parse(reader);
		} catch(Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if(	reader != null )
			{
				try
				{
					reader.close();
				} catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * @return the prefix that marks comment lines
	 */
	public String getCommentString()
	{
		return commentString;
	}

	/**
	 * @param section
	 * @param property
	 * @return the property value, or null if the section or property is not found
	 */
	public String getProperty(String section, String property)
	{
		Properties props		= null;
		String ret				= null;
		props = (Properties) this.sections.get(section);
		if( props != null )
			ret					= props.getProperty(property);
		return ret;
	}

	/**
	 * @param reader
	 * @throws IOException
	 *             on read errors or a line that is neither a section nor a property
	 */
	private void parse(BufferedReader reader) throws IOException
	{
		Properties props = new Properties();
		String currentSection = "";
		String line = null;
		while((line = reader.readLine()) != null)
		{
			line = line.trim();
			// ignore comments or empty lines
			if(line.startsWith(this.commentString) || line.length() <= 0)
			{
				continue;
			}

			// A header needs at least one character between the brackets. "[]" falls through to
			// the syntax error.
			if(line.matches("^\\[.+\\]$"))
			{
				// save previous properties
				storeSection(currentSection, props);

				// get new section
				currentSection = line.substring(1, line.length() - 1);
				props = new Properties();
			} else if(line.indexOf("=") > 0)
			{
				String[] t = line.split("=", 2);
				// Split at the first '=' only, so a value keeps its own '='. "key=" gives an empty
				// value.
				props.put(t[0].trim(), t.length > 1 ? t[1].trim() : "");
			} else {
				throw new IOException("Property file syntax error");
            }
		}

		// store last section
		storeSection(currentSection, props);
	}

	/**
	 * @param currentSection
	 * @param props
	 */
	private void storeSection(String currentSection, Properties props)
	{
		// Sections with no properties are not stored. A section name that repeats replaces the
		// earlier section's properties.
		if(props.size() > 0)
		{
			this.sections.put(currentSection, props);
		}
	}

}
