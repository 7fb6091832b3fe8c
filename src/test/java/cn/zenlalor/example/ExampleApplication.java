/*
 * Boots the example app with the library's Redis features turned on by EnableZenlalorRedis. Spring
 * caching is also enabled, so Cacheable results go to Redis with the configured TTL.
 */
package cn.zenlalor.example;

import cn.zenlalor.redis.annotation.EnableZenlalorRedis;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.EnableCaching;

/**
 * 示例应用:mvn spring-boot:run 启动
 *
 */
@SpringBootApplication
@EnableZenlalorRedis
@EnableCaching
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

}
