/*
 * Unchecked exception for a replayed request, carrying a client-facing message.
 */
package cn.zenlalor.core.exception.web_return;

/**
 * 请求重放异常,消息返回给客户端
 *
 */
public class DisableReplayException extends RuntimeException {

    public DisableReplayException(String message) {
        super(message);
    }

}
