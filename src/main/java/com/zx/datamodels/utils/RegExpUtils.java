/*
 * Returns the first substring of str that matches regex, or an empty string when nothing matches;
 * the pattern is compiled anew on every call.
 */
package com.zx.datamodels.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 
 * 正则表达式工具
 * 
 */
public class RegExpUtils {

    public static String match(String regex, String str) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);

        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }
}
