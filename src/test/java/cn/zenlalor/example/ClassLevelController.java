/*
 * Shows class-level annotations: DisableReplay and RedisRateLimiter on the class apply to every
 * handler. The single /class endpoint needs a timestamp and nonce and, with no key expression,
 * allows one call per 30 seconds across all callers.
 */
package cn.zenlalor.example;

import cn.zenlalor.redis.annotation.DisableReplay;
import cn.zenlalor.redis.annotation.RedisRateLimiter;

import java.util.concurrent.TimeUnit;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 示例接口,注解在类上,作用于类的每个方法
 *
 */
@RestController
@DisableReplay
@RedisRateLimiter(time = 30, unit = TimeUnit.SECONDS, count = 1, errMsg = "每个接口30秒内最多1次")
public class ClassLevelController {

    /**
     * 请求头或参数带 drTimeStamp(毫秒) 与 drNonce,30秒内最多1次
     */
    @GetMapping("/class")
    public String classLevel() {
        return "ok";
    }

}
