/*
 * Runs before every method annotated with NoRepeatSubmit. It builds one Redis key from a fixed
 * prefix plus RedisRateLimiterAspect.getMethodKey, which uses the annotation's SpEL key. It then
 * runs the no-new Lua script with that key and the window in milliseconds. The call proceeds only
 * when the script returns 0. A null or other result, or any Redis failure, aborts it with a
 * ReturnMsgException. @Order(-2) sets this aspect's precedence among ordered aspects, lower values
 * running first.
 */
package cn.zenlalor.redis.aspect;

import cn.zenlalor.core.exception.web_return.ReturnMsgException;
import cn.zenlalor.core.util.StrUtil;
import cn.zenlalor.redis.annotation.NoRepeatSubmit;
import cn.zenlalor.redis.constant.RedisCacheKey;

import java.util.Collections;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.annotation.Order;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.script.RedisScript;
import org.springframework.stereotype.Component;

/**
 * 防止重复提交:同一key在time内只能提交一次,key与限流相同,为方法路径(+key的spel值).
 *
 */
@Aspect
@Component
@Order(-2)
public class NoRepeatSubmitAspect {

    private final static Logger log = LoggerFactory.getLogger(NoRepeatSubmitAspect.class);

    @Autowired
    private RedisTemplate<Object, Object> redisTemplate;
    /**
     * The qualifier selects the no-new script from the two RedisScript<Long> beans that
     * RedisConfig declares.
     */
    @Autowired
    @Qualifier("redisNoNewScript")
    private RedisScript<Long> noNewScript;

    @Pointcut("@annotation(cn.zenlalor.redis.annotation.NoRepeatSubmit)")
    public void pointcut() {
    }

    /**
     * Binding noRepeatSubmit to the annotation parameter gives the advice its key, time, unit and
     * errMsg for this call.
     */
    @Before("pointcut() && @annotation(noRepeatSubmit)")
    public void handler(JoinPoint joinPoint, NoRepeatSubmit noRepeatSubmit) {
        List<Object> keys = Collections.singletonList(RedisCacheKey.NO_REPEAT_SUBMIT_KEY
                + RedisRateLimiterAspect.getMethodKey(joinPoint, noRepeatSubmit.key()));
        Long result;
        try {
            // The script's arguments are 1 and the window in milliseconds. For example, time=3
            // with SECONDS gives 3000.
            result = redisTemplate.execute(noNewScript, keys, 1, (int) noRepeatSubmit.unit().toMillis(noRepeatSubmit.time()));
        } catch (Exception e) {
            log.error("防重复提交异常", e);
            throw new ReturnMsgException("服务器异常，请稍候再试");
        }
        // Only an explicit 0, meaning the key was newly set, passes; null is treated like a
        // refusal.
        if (result == null || result != 0) {
            String errMsg = noRepeatSubmit.errMsg();
            // A blank errMsg falls back to the default repeat-submit message.
            throw new ReturnMsgException(StrUtil.isBlank(errMsg) ? "请勿重复提交" : errMsg);
        }
    }

}
