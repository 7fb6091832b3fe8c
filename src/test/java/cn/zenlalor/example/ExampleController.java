/*
 * Provides example endpoints that each demonstrate one annotation. Handlers echo their input so
 * tests can tell which calls got through. Key expressions such as "#user" name method parameters
 * and are evaluated on each call.
 */
package cn.zenlalor.example;

import cn.zenlalor.redis.annotation.DisableReplay;
import cn.zenlalor.redis.annotation.NoRepeatSubmit;
import cn.zenlalor.redis.annotation.RedisRateLimiter;
import cn.zenlalor.redis.annotation.RedisRateLimiters;

import java.util.concurrent.TimeUnit;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 示例接口,每个方法演示一个注解
 *
 */
@RestController
public class ExampleController {

    /**
     * 每个用户3秒内最多2次
     */
    @GetMapping("/limit")
    @RedisRateLimiter(time = 3, unit = TimeUnit.SECONDS, key = "#user", count = 2, errMsg = "每个用户3秒内最多2次")
    public String limit(String user) {
        return "ok " + user;
    }

    /**
     * 每个用户30秒内最多1次,且所有用户60秒内最多2次
     */
    @GetMapping("/limits")
    @RedisRateLimiters({
            // Both limiters are checked on each call. The one without a key counts all callers
            // together.
            @RedisRateLimiter(time = 30, unit = TimeUnit.SECONDS, key = "#user", count = 1, errMsg = "每个用户30秒内最多1次"),
            @RedisRateLimiter(time = 60, unit = TimeUnit.SECONDS, count = 2, errMsg = "所有用户60秒内最多2次")})
    public String limits(String user) {
        return "ok " + user;
    }

    /**
     * 请求头或参数带 drTimeStamp(毫秒) 与 drNonce
     */
    @GetMapping("/replay")
    @DisableReplay
    public String replay() {
        return "ok";
    }

    /**
     * 同一订单3秒内只能提交一次
     */
    @GetMapping("/submit")
    @NoRepeatSubmit(time = 3, unit = TimeUnit.SECONDS, key = "#order", errMsg = "请勿重复提交订单")
    public String submit(String order) {
        return "ok " + order;
    }

    /**
     * 结果缓存在redis,过期时间为 zenlalor.redis.cache.timeout 秒
     */
    @GetMapping("/cached")
    @Cacheable("example")
    public String cached(String name) {
        // Embedding the current time makes every computed value differ, so a repeated response can
        // only come from the cache.
        return name + " " + System.currentTimeMillis();
    }

}
