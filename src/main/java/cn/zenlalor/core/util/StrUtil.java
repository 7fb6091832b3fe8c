/*
 * Provides a blank check that treats null, empty and whitespace-only text alike, and a positional
 * formatter that fills "{}" placeholders in order.
 */
package cn.zenlalor.core.util;

/**
 * 字符串工具
 *
 */
public final class StrUtil {

    private StrUtil() {
    }

    /**
     * 是否为null、空串或只含空白字符
     *
     * @param str 字符串
     * @return boolean
     */
    public static boolean isBlank(CharSequence str) {
        // trim() strips characters up to and including the space, so "  \t" counts as blank.
        return str == null || str.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(CharSequence str) {
        return !isBlank(str);
    }

    /**
     * 格式化字符串,每个{}依次替换为下一个参数
     *
     * @param template 模板,如 "{}#{}"
     * @param args     参数
     * @return String
     */
    public static String format(String template, Object... args) {
        StringBuilder sb = new StringBuilder();
        int start = 0;
        // Example: format("{}#{}", "a", "b") finds "{}" at 0 and appends "" then "a", with
        // start=2. It then finds one at 3 and appends "#" then "b", with start=5. The empty tail
        // gives "a#b". Arguments beyond the placeholders are dropped by the break, and surplus
        // placeholders stay literal.
        for (Object arg : args) {
            int index = template.indexOf("{}", start);
            if (index < 0) {
                break;
            }
            sb.append(template, start, index).append(arg);
            start = index + 2;
        }
        return sb.append(template.substring(start)).toString();
    }

}
