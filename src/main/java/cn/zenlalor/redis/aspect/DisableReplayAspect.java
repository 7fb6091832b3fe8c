/*
 * Rejects a request before an advised method runs unless it carries a fresh timestamp and a nonce
 * that the Redis script accepts. The handler takes the window and field names from the method's
 * @DisableReplay, or else the class's, and reads both values from headers with request parameters
 * as fallback. It checks the timestamp locally and only then calls the nonce script. Its order of
 * -3 is lower than the rate limiter aspect's -1, so this check runs first when both apply.
 */
package cn.zenlalor.redis.aspect;

import cn.zenlalor.core.exception.web_return.DisableReplayException;
import cn.zenlalor.core.exception.web_return.ParameterVerificationException;
import cn.zenlalor.core.exception.web_return.ReturnMsgException;
import cn.zenlalor.core.util.ServletUtil;
import cn.zenlalor.core.util.StrUtil;
import cn.zenlalor.redis.annotation.DisableReplay;
import cn.zenlalor.redis.constant.RedisCacheKey;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.core.annotation.Order;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.script.RedisScript;
import org.springframework.stereotype.Component;

/**
 * 防止请求重放:客户端时间戳必须满足 时间戳 <= 服务器当前时间 且 服务器当前时间 - 时间戳 < time,否则视为过期.
 * 随机字符串(nonce)通过redis脚本记录,有效期内同一nonce只能使用一次.
 *
 */
@Aspect
@Component
@Order(-3)
public class DisableReplayAspect {

    private final static Logger log = LoggerFactory.getLogger(DisableReplayAspect.class);

    @Autowired
    private RedisTemplate<Object, Object> redisTemplate;
    @Autowired
    @Qualifier("redisNoNewScript")
    private RedisScript<Long> noNewScript;

    @Pointcut("@annotation(cn.zenlalor.redis.annotation.DisableReplay) || @within(cn.zenlalor.redis.annotation.DisableReplay)")
    public void pointcut() {
    }


    @Before("pointcut()")
    public void handler(JoinPoint joinPoint) {
        // 方法上的注解优先,否则使用类上的
        DisableReplay disableReplay = AnnotationUtils.findAnnotation(
                ((MethodSignature) joinPoint.getSignature()).getMethod(), DisableReplay.class);
        // No annotation on the method means the pointcut matched through @within, so the
        // class-level annotation is used instead.
        if (disableReplay == null) {
            disableReplay = AnnotationUtils.findAnnotation(joinPoint.getTarget().getClass(), DisableReplay.class);
        }
        int time = disableReplay.time();
        TimeUnit unit = disableReplay.unit();
        String timeStampFiledName = disableReplay.timeStampFiledName();
        String nonceFiledName = disableReplay.nonceFiledName();
        HttpServletRequest request = ServletUtil.getRequest();
        if (request == null) {
            log.error("DisableReplayAspect:请求上下文不存在");
            throw new ReturnMsgException("请求上下文不存在");
        }
        // A non-blank header wins; the request parameter is read only when the header is missing
        // or blank, and each of the two values falls back on its own.
        String timeStamp = request.getHeader(timeStampFiledName);
        String nonce = request.getHeader(nonceFiledName);
        if (StrUtil.isBlank(timeStamp)) {
            timeStamp = request.getParameter(timeStampFiledName);
        }
        if (StrUtil.isBlank(nonce)) {
            nonce = request.getParameter(nonceFiledName);
        }
        if (StrUtil.isBlank(timeStamp)) {
            throw new ParameterVerificationException("时间戳不能为空");
        }
        if (StrUtil.isBlank(nonce)) {
            throw new ParameterVerificationException("随机字符串不能为空");
        }
        // The value is read as epoch milliseconds because it is compared with
        // System.currentTimeMillis(); a non-numeric value becomes a parameter error.
        Long longTimeStamp = null;
        try {
            longTimeStamp = Long.parseLong(timeStamp);
        } catch (NumberFormatException e) {
            throw new ParameterVerificationException("时间戳格式错误");
        }
        long nowTimeStamp = System.currentTimeMillis();
        long millisTime = unit.toMillis(time);
        // With the defaults of 300 seconds, millisTime is 300000, so a timestamp 299999 ms old
        // passes, one exactly 300000 ms old is expired, and any future timestamp is rejected.
        if (longTimeStamp > nowTimeStamp) {
            throw new ReturnMsgException("时间戳异常");
        } else if (nowTimeStamp - longTimeStamp >= millisTime) {
            throw new ReturnMsgException("请求已过期");
        }
        List<Object> keys = new ArrayList<>();
        keys.add(RedisCacheKey.DISABLE_REPLAY_KEY + nonce);
        try {
            // The script gets the per-nonce key plus the arguments 1 and the window in
            // milliseconds; only a result of 0 lets the request through, while null or any other
            // value counts as a replay.
            Long result = redisTemplate.execute(noNewScript, keys, 1, (int) millisTime);
            if (result == null || result != 0) {
                throw new DisableReplayException("请求重放");
            }
        } catch (DisableReplayException e) {
            throw e;
        } catch (Exception e) {
            log.error("请求重放限制异常", e);
            throw new ReturnMsgException("服务器异常，请稍候再试");
        }
    }

}
