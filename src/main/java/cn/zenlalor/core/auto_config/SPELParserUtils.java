/*
 * Evaluates a SpEL expression against one method call and converts the result to the requested
 * type. Each argument is exposed as a variable under its discovered parameter name, so "#user"
 * reads the argument named user. The parser and name discoverer are static, shared by every call.
 */
package cn.zenlalor.core.auto_config;

import java.lang.reflect.Method;

import org.springframework.context.expression.MethodBasedEvaluationContext;
import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.core.ParameterNameDiscoverer;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;

/**
 * SpEL表达式解析,方法参数按参数名作为变量(#name)
 *
 */
public final class SPELParserUtils {

    private static final ExpressionParser PARSER = new SpelExpressionParser();

    private static final ParameterNameDiscoverer NAME_DISCOVERER = new DefaultParameterNameDiscoverer();

    private SPELParserUtils() {
    }

    /**
     * 解析表达式的值
     *
     * @param method     方法
     * @param args       方法参数值
     * @param expression spel表达式
     * @param clazz      结果类型
     * @return T
     */
    public static <T> T parse(Method method, Object[] args, String expression, Class<T> clazz) {
        // The root object is null, so expressions refer to the call through #name variables rather
        // than through properties of a root object.
        MethodBasedEvaluationContext context = new MethodBasedEvaluationContext(null, method, args, NAME_DISCOVERER);
        return PARSER.parseExpression(expression).getValue(context, clazz);
    }

}
