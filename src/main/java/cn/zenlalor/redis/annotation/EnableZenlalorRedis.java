package cn.zenlalor.redis.annotation;

import cn.zenlalor.redis.AutoConfiguration;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * 导入下列类到spring容器
 * {@link AutoConfiguration}
 *
 */

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import({AutoConfiguration.class})
public @interface EnableZenlalorRedis {

}
