/*
 * String helpers: a literal replace-all that uses no regular expressions, an upper-case check, a
 * wildcard matcher that reports where the '*'-separated parts of a pattern occur, and a matching
 * pair that escapes line breaks as a visible backslash-n and turns them back. The wildcard matcher
 * returns its outcome in a mutable Result holder.
 */
package ch.steph.util;

public class StrProc {

    public static String replaceAll(String st, String pattern, String replacement) {
        // If the text or the pattern is null or empty, or the replacement is null, st is returned
        // unchanged.
        if(st != null && st.length() != 0 && pattern != null && pattern.length() != 0 && replacement != null) {
            int from = 0;
            int pos;
            // The search resumes after the inserted replacement, so the replacement text is never
            // searched again; for example, "aa" with "a" replaced by "aa" gives "aaaa".
            while ((pos = st.indexOf(pattern, from)) != -1) {
                String s1 = st.substring(0, pos);
                String s2 = st.substring(s1.length()+pattern.length());
                st = s1+replacement+s2;
                from = s1.length()+replacement.length();
            }
        }
        return st;
    }

    public static boolean hasUpperChar(String text) {
        // The text must be non-null, since text.length() is called on it.
        for(int i=0; i < text.length(); i++) {
            if(Character.isUpperCase(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static class Result {
        public int start;
        public int end;
        public boolean matches = false;

        public Result(int start, int end) {
            this.start = start;
            this.end = end;
            this.matches = false;
        }
    }

    public static Result wildCardMatch(boolean ignoreUpperLower, String st, String pattern) {
        Result result = new Result(-1,-1);
        if(st != null && st.length() != 0 && pattern != null && pattern.length() != 0) {
            if(ignoreUpperLower) {
                st = st.toLowerCase();
                pattern = pattern.toLowerCase();
            }
            // The parts are matched in order, each one searched only in the text left after the
            // previous match; a leading '*' yields an empty first part that matches at index 0.
            String[] split = pattern.split("\\*");
            for(String part: split) {
                int index = st.indexOf(part);
                if(index == -1) {
                    return result;
                }
                else {
                    if(result.start == -1) {
                        result.start = index;
                        result.end = 0;
                    }
                    // st is cut after each match, so end adds up the offsets; for example, "xabyc"
                    // with pattern "ab*c" gives end 3 after "ab" and 5 after "c", with start 1.
                    result.end += index + part.length();
                    st = st.substring(index + part.length());
                }
            }
            // matches is set only when every part was found; an early return can leave start and
            // end partly filled.
            result.matches = true;
        }
        return result;
    }

    /** replaces the \n line breaks with the visible text \n, doubles each backslash and drops all \r characters */
    public static String replaceNewLine(String input) {
        StringBuilder sb = new StringBuilder(input.length());
        for (int i=0; i < input.length(); i++) {
            char c = input.charAt(i);
            switch (c) {
                case '\n':
                    sb.append('\\').append("n");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                // Carriage returns are dropped, so a CRLF pair becomes a single escaped n.
                case '\r':
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Rebuilds the visible text \n to the Unix \n line breaks and a doubled backslash to one */
    public static String rebuildNewLine(String input){
        StringBuilder sb = new StringBuilder(input.length()+4);
        for (int i=0; i < input.length(); i++) {
            char c = input.charAt(i);
            // A doubled backslash is consumed as one pair before any 'n' after it is checked, so
            // an escaped backslash followed by n decodes to a backslash and an n. A backslash that
            // is last, or that is followed by any other character, is kept as it is.
            if(c == '\\') {
                if(input.length() > i + 1) {
                    if(input.charAt(i+1) == 'n') {
                        sb.append("\n");
                        i++;
                    }
                    else if(input.charAt(i+1) == '\\') {
                        sb.append(c);
                        i++;
                    }
                    else {
                        sb.append(c);
                    }
                }
                else {
                    sb.append(c);
                }
            }
            else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

}
