/*
 * Runs end-to-end tests that call the example endpoints over HTTP on a random port against a live
 * Redis. They check for success or refusal messages in the response bodies. The cache timeout is
 * fixed at 100 seconds through a property.
 */
package cn.zenlalor.example;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/**
 * 示例应用连真实redis(127.0.0.1:6379)的测试
 *
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "zenlalor.redis.cache.timeout=100")
class ExampleApplicationTests {

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private StringRedisTemplate stringRedisTemplate;
    @Autowired
    private ExampleController controller;

    @BeforeEach
    void deleteKeys() {
        // Clears every "zenlalor:*" key so that counts, nonces and submit keys left by one test
        // cannot refuse the first request of the next.
        stringRedisTemplate.delete(stringRedisTemplate.keys("zenlalor:*"));
    }

    private String get(String url) {
        return rest.getForObject(url, String.class);
    }

    @Test
    void rateLimiterCountsEachKeyValueWithinItsWindow() throws InterruptedException {
        // The limit is 2 per 3 seconds per user. User a passes twice and the third call is
        // refused. User b has a separate key and passes. After the 3-second window a passes again.
        assertThat(get("/limit?user=a")).isEqualTo("ok a");
        assertThat(get("/limit?user=a")).isEqualTo("ok a");
        assertThat(get("/limit?user=a")).contains("每个用户3秒内最多2次");
        assertThat(get("/limit?user=b")).isEqualTo("ok b");
        Thread.sleep(3000);
        assertThat(get("/limit?user=a")).isEqualTo("ok a");
    }

    @Test
    void rateLimitersRefuseWithTheErrMsgOfTheLimitThatIsOver() {
        // The first call from a passes. The second is refused with the per-user message. User b
        // passes. User c is refused with the global message, showing the error text comes from the
        // limiter that is over.
        assertThat(get("/limits?user=a")).isEqualTo("ok a");
        assertThat(get("/limits?user=a")).contains("每个用户30秒内最多1次");
        assertThat(get("/limits?user=b")).isEqualTo("ok b");
        assertThat(get("/limits?user=c")).contains("所有用户60秒内最多2次");
    }

    @Test
    void disableReplayAcceptsANonceOnce() {
        // The nonce is first sent in headers and accepted. Sending the same timestamp and nonce as
        // query parameters is then refused as a replay, so either source is read.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        HttpHeaders headers = new HttpHeaders();
        headers.set("drTimeStamp", timeStamp);
        headers.set("drNonce", "n1");
        assertThat(rest.exchange("/replay", HttpMethod.GET, new HttpEntity<>(headers), String.class).getBody())
                .isEqualTo("ok");
        assertThat(get("/replay?drTimeStamp=" + timeStamp + "&drNonce=n1")).contains("请求重放");
    }

    @Test
    void disableReplayRefusesBadTimeStampsAndNonces() {
        long now = System.currentTimeMillis();
        // Each case breaks one rule: no timestamp, a non-numeric one, no nonce, one 60 s in the
        // future, or one 300 s in the past.
        assertThat(get("/replay?drNonce=n2")).contains("时间戳不能为空");
        assertThat(get("/replay?drTimeStamp=abc&drNonce=n2")).contains("时间戳格式错误");
        assertThat(get("/replay?drTimeStamp=" + now)).contains("随机字符串不能为空");
        assertThat(get("/replay?drTimeStamp=" + (now + 60000) + "&drNonce=n2")).contains("时间戳异常");
        assertThat(get("/replay?drTimeStamp=" + (now - 300000) + "&drNonce=n2")).contains("请求已过期");
        // Calling the bean directly, outside HTTP, leaves no request bound to the thread, so the
        // replay check refuses.
        assertThatThrownBy(controller::replay).hasMessage("请求上下文不存在");
    }

    @Test
    void classLevelAnnotationsApplyToTheClassMethods() {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        // The repeated nonce c1 is refused as a replay. The fresh nonce c2 passes the replay check
        // but hits the class-level limit of 1 per 30 seconds.
        assertThat(get("/class?drTimeStamp=" + timeStamp + "&drNonce=c1")).isEqualTo("ok");
        assertThat(get("/class?drTimeStamp=" + timeStamp + "&drNonce=c1")).contains("请求重放");
        assertThat(get("/class?drTimeStamp=" + timeStamp + "&drNonce=c2")).contains("每个接口30秒内最多1次");
    }

    @Test
    void noRepeatSubmitRefusesTheSameKeyWithinItsTime() throws InterruptedException {
        // Order 1 passes and its repeat within 3 seconds is refused. Order 2 has its own key and
        // passes. After 3 seconds order 1 is accepted again.
        assertThat(get("/submit?order=1")).isEqualTo("ok 1");
        assertThat(get("/submit?order=1")).contains("请勿重复提交订单");
        assertThat(get("/submit?order=2")).isEqualTo("ok 2");
        Thread.sleep(3000);
        assertThat(get("/submit?order=1")).isEqualTo("ok 1");
    }

    @Test
    void cacheEntriesLiveForTheConfiguredTimeout() {
        // The per-test cleanup clears only "zenlalor:*" keys, so the cache entry "example::a"
        // (cache name, "::", argument) is removed here.
        stringRedisTemplate.delete("example::a");
        String first = get("/cached?name=a");
        // An identical body means the second call was served from the cache, since the handler
        // embeds the current time.
        assertThat(get("/cached?name=a")).isEqualTo(first);
        // With the timeout at 100, the remaining TTL must lie between 1 and 100 seconds.
        assertThat(stringRedisTemplate.getExpire("example::a")).isBetween(1L, 100L);
    }

}
