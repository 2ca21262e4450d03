package com.alibaba.platform.buc.sso.common.tool;

import java.util.regex.Pattern;

/**
 * Stand-in for the SSO common library's regex helpers. A pattern matches when it is found
 * anywhere in the text.
 */
public class RegexUtil {

    public static Pattern[] compilePatterns(String[] regexes) {
        if (regexes == null) {
            return null;
        }
        Pattern[] patterns = new Pattern[regexes.length];
        for (int i = 0; i < regexes.length; i++) {
            patterns[i] = Pattern.compile(regexes[i]);
        }
        return patterns;
    }

    public static boolean isMatched(Pattern[] patterns, String text) {
        if (patterns == null || text == null) {
            return false;
        }
        for (Pattern pattern : patterns) {
            if (pattern.matcher(text).find()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMatched(String text, String regex) {
        if (text == null || regex == null) {
            return false;
        }
        return Pattern.compile(regex).matcher(text).find();
    }
}
