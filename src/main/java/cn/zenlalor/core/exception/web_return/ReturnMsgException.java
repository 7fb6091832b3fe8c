/*
 * Unchecked exception whose message is a prompt shown to the client.
 */
package cn.zenlalor.core.exception.web_return;

/**
 * 返回提示信息异常,消息返回给客户端
 *
 */
public class ReturnMsgException extends RuntimeException {

    public ReturnMsgException(String message) {
        super(message);
    }

}
