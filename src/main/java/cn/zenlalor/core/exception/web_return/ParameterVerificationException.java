/*
 * Unchecked exception for a failed parameter check, carrying a client-facing message.
 */
package cn.zenlalor.core.exception.web_return;

/**
 * 参数校验异常,消息返回给客户端
 *
 */
public class ParameterVerificationException extends RuntimeException {

    public ParameterVerificationException(String message) {
        super(message);
    }

}
