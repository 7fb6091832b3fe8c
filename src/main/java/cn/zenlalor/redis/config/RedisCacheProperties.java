package cn.zenlalor.redis.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Bound from the zenlalor.redis.cache prefix, so timeout is set by zenlalor.redis.cache.timeout.
 */
@ConfigurationProperties("zenlalor.redis.cache")
@Configuration
public class RedisCacheProperties {

    /** 单位秒(这里设置6小时 = 3600*6=21600秒) */
    private Long timeout = 21600L;

    /**
     * Seconds; defaults to 21600, six hours, when unset.
     */
    public Long getTimeout() {
        return timeout;
    }

    public void setTimeout(Long timeout) {
        this.timeout = timeout;
    }
}
