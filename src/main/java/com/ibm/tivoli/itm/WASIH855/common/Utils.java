package com.ibm.tivoli.itm.WASIH855.common;

import com.ibm.tivoli.itm.WASIH855.ras.RAS;
import com.ibm.tivoli.itm.WASIH855.ras.RASLevel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * General helpers shared by the deploy and configuration classes.
 */
public class Utils {

	private static final String PASSWORD_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	private static final String REGISTRY_DIR = "registry";

	private static final String VER_EXT = ".ver";

	private Utils() {
	}

	public static boolean isWindows() {
		return System.getProperty("os.name").toLowerCase(Locale.ENGLISH).startsWith("win");
	}

	public static boolean isAix() {
		return System.getProperty("os.name").toLowerCase(Locale.ENGLISH).startsWith("aix");
	}

	/**
	 * Backslashes become forward slashes.
	 */
	public static String getUniversalPath(String path) {
		return path.replace('\\', '/');
	}

	/**
	 * Every double quote is dropped: "C:/x"/apps/a.ear gives C:/x/apps/a.ear.
	 */
	public static String removeQuotes(String text) {
		return text.replaceAll("\"", "");
	}

	/**
	 * A closing quote followed by more of the same word moves to the end of that word, so
	 * -f "C:/x"/a.py -y gives -f "C:/x/a.py" -y.
	 */
	public static String fixQuotes(String text) {
		StringBuffer out = new StringBuffer();
		boolean inQuote = false;
		boolean closePending = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (closePending && Character.isWhitespace(c)) {
				out.append('"');
				closePending = false;
			} else if (closePending && c == '"') {
				// the word goes on with another quoted part: one quoted word in all
				closePending = false;
				inQuote = true;
				continue;
			} else if (c == '"') {
				if (inQuote && i + 1 < text.length() && !Character.isWhitespace(text.charAt(i + 1))
						&& text.charAt(i + 1) != '"') {
					closePending = true;
					inQuote = false;
					continue;
				}
				inQuote = !inQuote;
			}
			out.append(c);
		}
		if (closePending) {
			out.append('"');
		}
		return out.toString();
	}

	/**
	 * Replaces each whole path element equal to oldArch with newArch.
	 */
	public static String replaceArchInPath(String path, String oldArch, String newArch) {
		StringBuffer out = new StringBuffer();
		StringTokenizer elements = new StringTokenizer(path, "/\\", true);
		while (elements.hasMoreTokens()) {
			String element = elements.nextToken();
			out.append(element.equals(oldArch) ? newArch : element);
		}
		return out.toString();
	}

	/**
	 * @return length letters and digits chosen by SecureRandom
	 */
	public static String getRandomPassword(int length) {
		SecureRandom random = new SecureRandom();
		StringBuffer password = new StringBuffer();
		for (int i = 0; i < length; i++) {
			password.append(PASSWORD_CHARS.charAt(random.nextInt(PASSWORD_CHARS.length())));
		}
		return password.toString();
	}

	/**
	 * @return the lines of the file; empty when it cannot be read
	 */
	public static Vector readFileIntoVector(String fileName) {
		Vector lines = new Vector();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(fileName));
			String line;
			while ((line = in.readLine()) != null) {
				lines.add(line);
			}
		} catch (IOException e) {
			RAS.traceText(RASLevel.DEBUG_MID, "Cannot read [" + fileName + "]", e);
		} finally {
			closeQuietly(in);
		}
		return lines;
	}

	/**
	 * Writes each element of lines as one line.
	 */
	public static boolean writeFileFromVector(String fileName, Vector lines) {
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new FileWriter(fileName));
			Enumeration e = lines.elements();
			while (e.hasMoreElements()) {
				out.write((String) e.nextElement());
				out.newLine();
			}
			return true;
		} catch (IOException e) {
			RAS.exception(e, "Cannot write [" + fileName + "]");
			return false;
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * @return the name before the first '=', trimmed; null for blank lines, '#' comments and lines
	 *         without '='
	 */
	public static String getKey(String line) {
		String trimmed = line.trim();
		int equals = trimmed.indexOf('=');
		if (trimmed.length() == 0 || trimmed.startsWith("#") || equals == -1) {
			return null;
		}
		return trimmed.substring(0, equals).trim();
	}

	/**
	 * @return each keyed line's name with the text after its first '='
	 */
	public static Properties getPropertiesFromVector(Vector lines) {
		Properties props = new Properties();
		Enumeration e = lines.elements();
		while (e.hasMoreElements()) {
			String line = (String) e.nextElement();
			String key = getKey(line);
			if (key != null) {
				props.put(key, line.substring(line.indexOf('=') + 1));
			}
		}
		return props;
	}

	public static void copyFile(String from, String to) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	public static boolean deleteFile(String fileName) {
		return new File(fileName).delete();
	}

	/**
	 * Replaces every occurrence of the literal text from with to.
	 */
	public static String replaceSubstring(String text, String from, String to) {
		StringBuffer out = new StringBuffer();
		int start = 0;
		int found;
		while (from.length() > 0 && (found = text.indexOf(from, start)) != -1) {
			out.append(text.substring(start, found)).append(to);
			start = found + from.length();
		}
		return out.append(text.substring(start)).toString();
	}

	/**
	 * @return 0 when the file now holds content, -1 when writing failed
	 */
	public static int replaceFileContent(String fileName, String content) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(fileName);
			out.write(content.getBytes());
			return 0;
		} catch (IOException e) {
			RAS.exception(e, "Cannot write [" + fileName + "]");
			return -1;
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * Looks in &lt;itmHome&gt;/registry for &lt;code&gt;&lt;arch&gt;.ver files.
	 * 
	 * @return the first arch whose folder &lt;itmHome&gt;/&lt;arch&gt;/&lt;code&gt; exists, else null
	 */
	public static String getInstalledArchitecture(String itmHome, String productCode) {
		String[] names = new File(itmHome, REGISTRY_DIR).list();
		if (names != null) {
			Arrays.sort(names);
			for (int i = 0; i < names.length; i++) {
				if (names[i].startsWith(productCode) && names[i].endsWith(VER_EXT)) {
					String arch = names[i].substring(productCode.length(), names[i].length() - VER_EXT.length());
					if (arch.length() > 0 && new File(new File(itmHome, arch), productCode).isDirectory()) {
						return arch;
					}
				}
			}
		}
		return null;
	}

	public static String stringArrayToString(String[] array, String separator) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				out.append(separator);
			}
			out.append(array[i]);
		}
		return out.toString();
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing more to do
			}
		}
	}
}
