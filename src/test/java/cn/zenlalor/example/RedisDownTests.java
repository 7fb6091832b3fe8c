/*
 * Points the app at an unused Redis port so every Redis call fails. It checks that each aspect
 * refuses with its generic server-error message instead of reaching the handler.
 */
package cn.zenlalor.example;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * redis不可用时切面拒绝请求
 *
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "spring.redis.port=1")
class RedisDownTests {

    @Autowired
    private TestRestTemplate rest;

    @Test
    void aspectsRefuseWhenRedisFails() {
        assertThat(rest.getForObject("/limit?user=a", String.class)).contains("服务器限流异常，请稍候再试");
        // A current timestamp is supplied so the request is not refused for its timestamp.
        assertThat(rest.getForObject("/replay?drTimeStamp={0}&drNonce=n", String.class, System.currentTimeMillis()))
                .contains("服务器异常，请稍候再试");
        assertThat(rest.getForObject("/submit?order=1", String.class)).contains("服务器异常，请稍候再试");
    }

}
