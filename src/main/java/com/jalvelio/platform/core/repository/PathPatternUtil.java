package com.jalvelio.platform.core.repository;

import com.jalvelio.platform.util.DatePatternUtil;

/**
 * Utility class used to common operations with path patterns in the repository. A
 * path pattern have three components: the path, the character '/' used as
 * separator and the pattern.
 */
public class PathPatternUtil {

    /**
     * SEPARATOR and SEPARATOR_CHAR must stay the same character. The methods below compare with
     * the char form and build paths with the string form.
     */
    public static final String SEPARATOR = "/";
    public static final char SEPARATOR_CHAR = '/';
    public static final String ROOT_PATH = "/";
    
    /** 
     * The default file pattern to be used when no file pattern
     * is provided for a directory.
     */
    public static final String DEFAULT_PATTERN = "*.*";    
    public static final String DEFAULT_PATH_PATTERN = SEPARATOR + DEFAULT_PATTERN;

    private PathPatternUtil() {
    }

    /**
     * Check what the syntax of a path pattern is valid before any operation on
     * the repository.
     * 
     * @param pathPattern
     *            A not empty pattern.
     *             
     * @return A not null and not empty path pattern.
     * 
     * @exception InvalidPathPatternException
     *                If the syntax of the pattern is invalid.
     */
    public static String parse(String pathPattern) throws InvalidPathPatternException {

    	// Callers only ever get InvalidPathPatternException. Any other failure is wrapped below,
    	// including the one a null pattern causes at contains().
    	try {
    		// O padrão não pode conter referências a diretórios anteriores
    		if (pathPattern.contains("/../")) {
                // Only the exact sequence "/../" is checked here, before the text goes to
                // DatePatternUtil.
                throw new InvalidPathPatternException(
                        "O caminho não pode conter '/../'.");
    		}

    		return DatePatternUtil.parseFilePath(pathPattern);
    		
        } catch (InvalidPathPatternException ex) {
        	// Rethrown as is, so the message above is not replaced by the generic wrapping below.
        	throw ex;
		} catch (Exception ex) {
            throw new InvalidPathPatternException(ex);
        }
    	
    }

    /**
     * O caminho do repositório contido na path pattern.
     * 
     * @param pathPattern
     *               Um path pattern válido (a string não pode ser nula).
     */
    public static String getPath(String pathPattern) {

    	int lastSeparator = pathPattern.lastIndexOf('/');
    	
        // The returned path keeps its trailing separator.
        if (lastSeparator > 0) {
        	return pathPattern.substring(0, lastSeparator + 1);
        }
        
        // A separator only at index 0 means the pattern sits directly under the root.
        if (lastSeparator == 0) {
        	return ROOT_PATH;
        }
    	
    	return "";
        
    }

    /**
     * The pattern text, without the path.
     * 
     * @param pathPattern
     *               A valid path pattern (string cannot be null).
     * 
     * @return A not null string, containing the file pattern contained in the
     *         specified pattern, or an empty string if there is none.
     */
    public static String getPattern(String pathPattern) {
    	
    	int lastSeparator = pathPattern.lastIndexOf('/');
    	
        if (lastSeparator >= 0 && lastSeparator < pathPattern.length() - 1) {
        	return pathPattern.substring(lastSeparator + 1);
        }

    	return "";
        
    }

    /**
     * Create a new pattern by adding a child directory to a parent
     * directory.
     * 
     * @param parentPath
     *               A not null and not empty parent path.
     *               
     * @param childDirectoryName
     *                    A not null and not empty child directory name.
     */
	public static String getChildPath(String parentPath, String childDirectoryName) {
		// parentPath must already end with '/'. For example, "/data/" and "in" give "/data/in/".
		return parentPath + childDirectoryName + "/";
	}

	/**
	 * Calculate the parent path of a specified path pattern.<br>
	 * <br>
	 * If the pattern is a file path, then this method returns the
	 * path pattern without the file name.<br>
	 * <br>
	 * If the pattern is a directory path, then its string must be terminated
	 * with a single character '/' that is ignored.<br>
	 * <br>
	 * If the path of the file is the root path, then this method returns the
	 * root path.
	 * 
	 * @param pathPattern
	 *           A not null path pattern.
	 *           
	 * @return The parent folder path.
	 */
	public static String getParentPath(String pathPattern) {
		
		int firstChar = 0;
		int lastChar = pathPattern.length() - 1;
		
		// A single trailing separator is dropped, so a directory yields its parent instead of
		// itself. For example, "/a/b/" gives "/a/", "/a/b.txt" gives "/a/", and "/" gives "/".
		if (lastChar >= firstChar && pathPattern.charAt(lastChar) == SEPARATOR_CHAR) {
			lastChar--;
		}
		
		for (int i = lastChar; i >= firstChar; i--) {
			
			char ch = pathPattern.charAt(i);
			
			if (ch == SEPARATOR_CHAR) {
				
				// A separator at index 0 means the parent is the root. A relative "a/b" gives
				// "a/".
				return i > firstChar ?
						pathPattern.substring(firstChar, i + 1) :
						ROOT_PATH;
				
			}
		}
		
		// Reached for "", "/" or a name without any separator.
		return ROOT_PATH;
	}

	/**
	 * If the specified pattern represents a directory.
	 * 
     * @param pathPattern
     *              A valid path pattern (string cannot be null).
	 */
	public static boolean isDirectory(String pathPattern) {
		// A path counts as a directory only if it ends with '/'.
		return pathPattern.endsWith(SEPARATOR);
	}

}
