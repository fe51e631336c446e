/*
 * String helpers for paths. basename, dirname and normalize first choose a separator: backslash
 * only when the path has a backslash and no forward slash, otherwise "/". normalize collapses ".",
 * ".." and repeated separators but always writes "/" in its output. The join overloads place "/"
 * between pieces without doubling a trailing one, and ensureDirectory creates a directory tree
 * when it is missing.
 */
package apps.mediaplayer;

import danger.util.StringUtils;

import java.io.File;

public class Pathnames
{
    final static String separator = "/";
    final static char separatorChar = '/';
    final static String windowsSeparator = "\\";
    final static String dot = ".";
    final static String parent = "..";

    final static String detectSeparator( String path ) {
        int sidx = path.indexOf( "/" );
        int widx = path.indexOf( "\\" );
        // A mixed path such as "a\b/c" counts as "/"-separated.
        if ( widx != -1 && sidx == -1 ) {
            return windowsSeparator;
        } else {
            return separator;
        }
    }
    
    final static String basename( String path ) {
        String sep = detectSeparator( path );
        int idx = path.lastIndexOf( sep );
        // With no separator the whole string is the basename. A trailing separator gives an empty
        // basename, so "a/b/" yields "".
        if ( idx == -1 ) {
            return path;
        } else {
            return path.substring( idx + 1 );
        }
    }

    final static String dirname( String path ) {
        String sep = detectSeparator( path );
        int idx = path.lastIndexOf( sep );
        // "/a" gives an empty dirname, because its only separator is at index 0.
        if ( idx == -1 ) {
            return "";
        } else {
            return path.substring( 0, idx );
        }
    }

    /**
     * Collapse any occurrences of '.' or '..' in a relative or full path.
     */
    final static String normalize( String path ) {
        if ( StringUtils.isEmpty( path ) ) {
            return dot;
        }
        
        String sep = detectSeparator( path );
        boolean initialSlash = path.startsWith( sep );
        String[] pieces;
        // A reference comparison is enough here, because detectSeparator only ever returns one of
        // the two constants.
        if ( sep == separator ) {
            pieces = path.split( sep );
        } else {
            pieces = path.split( "\\\\" );  // backslash escaped for the regex
        }
        int count = 0;
        String[] newPieces = new String[ pieces.length ];

        for ( int i = 0; i < pieces.length; ++i ) {
            // For "a/../../b": "a" is kept (count 1), the first ".." pops it (count 0), and the
            // second ".." is kept because the path is relative with count 0; then "b" gives
            // "../b". A ".." after a kept ".." is also kept, so "../.." stays as it is. For "/.."
            // the ".." is dropped, since a rooted path cannot rise above the root.
            if ( StringUtils.isEmpty( pieces[ i ] ) ||
                 dot.equals( pieces[ i ] ) ) {
                // skip empty and '.' pieces
            } else if ( parent.equals( pieces[ i ] ) &&
                        ( initialSlash || count != 0 ) &&
                        !( count > 0 && parent.equals( newPieces[ count - 1 ] ) ) ) {
                // need to handle either case where the user has put /.. or also
                // where the user has put /a/../..  In either case, ignore instead
                // of including second dotdot.
                if ( count > 0 ) {
                    count = count - 1;
                }
            } else {
                newPieces[ count ] = pieces[ i ];
                count = count + 1;
            }
        }
        
        StringBuffer newpath = new StringBuffer();
        if ( initialSlash ) {
            newpath.append( separator );
        }
        // An empty result is "/" for a rooted path and "." otherwise, so "a/.." gives ".".
        if ( count == 0 ) {
            return initialSlash ? separator : dot;
        }
        for ( int i = 0; i < count; ++i ) {
            newpath.append( newPieces[ i ] );
            if ( i < ( count - 1 ) ) {
                newpath.append( separator );
            }
        }
        return new String( newpath );
    }
    
    /**
     * Join a series of path pieces together with separators.
     */
    final static String join( String[] pieces ) {
        int count = pieces.length;
        if ( count == 0 ) {
            return "";
        }
        StringBuffer newpath = new StringBuffer();
        for ( int i = 0; i < count; ++i ) {
            newpath.append( pieces[ i ] );
            // A separator follows a piece only when something has been written and it does not
            // already end in "/". So {"a/", "b", "c"} gives "a/b/c" and {"", "b"} gives "b".
            if ( i < ( count - 1 ) && newpath.length() > 0 && separatorChar != newpath.charAt( newpath.length() - 1 ) ) {
                newpath.append( separator );
            }
        }
        return new String( newpath );
    }

    /**
     * Join two strings with a separator.
     */    
    final static String join( String first, String second ) {
        if ( StringUtils.isEmpty( first ) ) {
            return second;
        } else if ( StringUtils.isEmpty( second ) ) {
            return first;
        }
        // A separator is also skipped when second starts with "/", so "a" and "/b" give "a/b".
        if ( separatorChar != first.charAt( first.length() - 1 ) && separatorChar != second.charAt( 0 ) ) {
            return new StringBuffer().append( first ).append( separatorChar ).append( second ).toString();
        }
        return new StringBuffer().append( first ).append( second ).toString();
    }

    /**
     * Join three strings with separators.
     */    
    final static String join( String first, String second, String third ) {
        String[] arr = new String[ 3 ];
        arr[ 0 ] = first;
        arr[ 1 ] = second;
        arr[ 2 ] = third;
        // Delegates to the array form, so an empty middle piece adds no extra separator.
        return join( arr );
    }
    
    /**
     * Join four strings with separators.
     */    
    final static String join( String first, String second, String third, String fourth ) {
        String[] arr = new String[ 4 ];
        arr[ 0 ] = first;
        arr[ 1 ] = second;
        arr[ 2 ] = third;
        arr[ 3 ] = fourth;
        return join( arr );
    }
    
    final static boolean ensureDirectory( String path ) {
        File storage = new File( path );
        if ( ! storage.exists() ) {
            // mkdirs creates missing parents too and returns false if it fails. A plain file at
            // the path gives false, and an existing directory gives true.
            return storage.mkdirs();
        } else if ( storage.isFile() ) {
            return false;
        }
        return true;
    }
}
