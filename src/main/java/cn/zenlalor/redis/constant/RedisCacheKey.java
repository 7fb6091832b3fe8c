/*
 * Key prefixes for repeat-submission locks, rate limiting and replay protection, alongside the
 * inherited BaseCacheKey constants; each prefix ends with a colon so a suffix appends directly.
 */
package cn.zenlalor.redis.constant;

import cn.zenlalor.core.constant.BaseCacheKey;

public interface RedisCacheKey extends BaseCacheKey {

    /** 防重复提交锁 */
    public static final String NO_REPEAT_SUBMIT_KEY = "zenlalor:NO_REPEAT_SUBMIT_KEY:";

    /** 限流 */
    public static final String RATE_LIMITER_KEY = "zenlalor:RATE_LIMITER_KEY:";

    /** 防止重放攻击 */
    public static final String DISABLE_REPLAY_KEY = "zenlalor:DISABLE_REPLAY_KEY:";

}
