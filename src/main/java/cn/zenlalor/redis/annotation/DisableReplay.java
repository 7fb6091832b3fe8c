package cn.zenlalor.redis.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * 防止请求重放
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
@Documented
public @interface DisableReplay {

    /**
     * 时间段
     *
     * @return int
     */
    int time() default 300;

    /**
     * 时间单位
     *
     * @return TimeUnit
     */
    TimeUnit unit() default TimeUnit.SECONDS;


    /**
     * 获取时间戳的参数名
     *
     * @return String
     */
    String timeStampFiledName() default "drTimeStamp";


    /**
     * 获取随机字符串的参数名
     *
     * @return String
     */
    String nonceFiledName() default "drNonce";

}
