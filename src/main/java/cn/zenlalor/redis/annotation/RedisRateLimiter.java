package cn.zenlalor.redis.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * redis分布式限流
 *
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RedisRateLimiter {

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
     * 时间段内最大请求数
     *
     * @return int
     */
    int count() default 1;

    /**
     * 错误提示
     *
     * @return String
     */
    String errMsg() default "访问过于频繁，请稍候再试！";

}
