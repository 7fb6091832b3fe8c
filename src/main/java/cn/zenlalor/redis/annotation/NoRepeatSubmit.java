package cn.zenlalor.redis.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * 防止重复提交
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface NoRepeatSubmit {

    /**
     * 时间段
     *
     * @return int
     */
    int time() default 1;

    /**
     * 时间单位
     *
     * @return TimeUnit
     */
    TimeUnit unit() default TimeUnit.MILLISECONDS;

    /**
     * Key的前缀,可以使用spel表达式
     *
     * @return String
     */
    String key() default "";

    /**
     * 错误提示
     *
     * @return String
     */
    String errMsg() default "";

}
