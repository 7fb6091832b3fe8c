package cn.zenlalor.redis.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * redis分布式限流多重注解
 *
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RedisRateLimiters {
    /**
     * 多组限流配置
     *
     * @return RedisRateLimiter[]
     */
    RedisRateLimiter[] value();
}
