/*
 * Returns the HTTP request that Spring has bound to the current thread, or null when no servlet
 * request is bound.
 */
package cn.zenlalor.core.util;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Servlet工具
 *
 */
public final class ServletUtil {

    private ServletUtil() {
    }

    /**
     * 获取当前请求
     *
     * @return HttpServletRequest,不在请求中时为null
     */
    public static HttpServletRequest getRequest() {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        // The instanceof test is also false for null attributes, as on a thread outside request
        // handling, so callers get null rather than an exception.
        if (attributes instanceof ServletRequestAttributes) {
            return ((ServletRequestAttributes) attributes).getRequest();
        }
        return null;
    }

}
