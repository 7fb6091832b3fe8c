/*
 * Unchecked exception for a rate-limit refusal, carrying a client-facing message.
 */
package cn.zenlalor.core.exception.web_return;

/**
 * 限流异常,消息返回给客户端
 *
 */
public class RateLimiterException extends RuntimeException {

    public RateLimiterException(String message) {
        super(message);
    }

}
