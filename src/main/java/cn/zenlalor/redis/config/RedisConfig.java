/*
 * Declares the RedisTemplate used by the aspects, the two Lua scripts they run, and the TTL for
 * Spring cache entries. Keys are written as strings and values as JSON, so numeric script
 * arguments reach Lua as plain numerals. Each script is loaded from the classpath with a Long
 * result type.
 */
package cn.zenlalor.redis.config;

import java.time.Duration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;
import org.springframework.data.redis.cache.RedisCacheConfiguration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.script.RedisScript;
import org.springframework.data.redis.serializer.RedisSerializer;

/**
 * redis模板与lua脚本
 *
 */
@Configuration
public class RedisConfig {

    /**
     * key写为字符串,值写为json,数字即为数字,脚本参数可直接读取
     *
     * @param connectionFactory 连接工厂
     * @return RedisTemplate
     */
    @Bean
    public RedisTemplate<Object, Object> redisTemplate(RedisConnectionFactory connectionFactory) {
        RedisTemplate<Object, Object> redisTemplate = new RedisTemplate<>();
        redisTemplate.setConnectionFactory(connectionFactory);
        // Keys are stored as plain strings, so a StringRedisTemplate, as in the tests, can find
        // and delete them by pattern.
        redisTemplate.setKeySerializer(RedisSerializer.string());
        // The JSON serializer writes integers such as 1 or 3000 as bare numerals, which the
        // scripts can read as numbers.
        redisTemplate.setValueSerializer(RedisSerializer.json());
        return redisTemplate;
    }

    /**
     * 多组滑动窗口限流,全部通过返回nil,否则返回超限那组的下标(从0开始)
     *
     * @return RedisScript
     */
    @Bean
    public RedisScript<Long> redisRateLimiterScript() {
        // A nil from the script reaches Java as a null Long, which means every limiter passed.
        return RedisScript.of(new ClassPathResource("META-INF/scripts/redisRateLimiter.lua"), Long.class);
    }

    /**
     * key不存在则设置并返回0,存在返回1
     *
     * @return RedisScript
     */
    @Bean
    public RedisScript<Long> redisNoNewScript() {
        return RedisScript.of(new ClassPathResource("META-INF/scripts/redisNoNew.lua"), Long.class);
    }

    /**
     * 应用开启@EnableCaching时,redis缓存的过期时间为 zenlalor.redis.cache.timeout 秒
     *
     * @param redisCacheProperties 缓存配置
     * @return RedisCacheConfiguration
     */
    @Bean
    public RedisCacheConfiguration redisCacheConfiguration(RedisCacheProperties redisCacheProperties) {
        // The timeout is read in seconds. For example, 100 makes each cache entry expire 100
        // seconds after it is written.
        return RedisCacheConfiguration.defaultCacheConfig().entryTtl(Duration.ofSeconds(redisCacheProperties.getTimeout()));
    }

}
