/*
 * Enforces one or more Redis-backed rate limits before an advised method runs. doBefore collects
 * @RedisRateLimiter and @RedisRateLimiters, turns each one into a RedisRateLimiterBean, and
 * handleRateLimiter sends them all to a single script call so every limit is judged together. The
 * script returns either null, meaning the call passes, or an index into the sorted list naming the
 * limit that was exceeded. Redis keys combine a prefix, the target class, the method name and an
 * optional SpEL value.
 */
package cn.zenlalor.redis.aspect;

import cn.zenlalor.core.auto_config.SPELParserUtils;
import cn.zenlalor.core.exception.web_return.RateLimiterException;
import cn.zenlalor.core.exception.web_return.ReturnMsgException;
import cn.zenlalor.core.util.StrUtil;
import cn.zenlalor.redis.annotation.RedisRateLimiter;
import cn.zenlalor.redis.annotation.RedisRateLimiters;
import cn.zenlalor.redis.bean.RedisRateLimiterBean;
import cn.zenlalor.redis.constant.RedisCacheKey;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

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
 * 分布式redis限流切面
 *
 */
@Aspect
@Component
@Order(-1)
public class RedisRateLimiterAspect {

    private final static Logger log = LoggerFactory.getLogger(RedisRateLimiterAspect.class);

    @Autowired
    private RedisTemplate<Object, Object> redisTemplate;

    @Autowired
    @Qualifier("redisRateLimiterScript")
    private RedisScript<Long> limitScript;

    //定义一个切入点
    @Pointcut("@annotation(cn.zenlalor.redis.annotation.RedisRateLimiter) || @annotation(cn.zenlalor.redis.annotation.RedisRateLimiters)"
            + " || @within(cn.zenlalor.redis.annotation.RedisRateLimiter) || @within(cn.zenlalor.redis.annotation.RedisRateLimiters)")
    public void pointcut() {
    }

    @Before("pointcut()")
    public void doBefore(JoinPoint point) {
        MethodSignature sign = (MethodSignature) point.getSignature();
        Method method = sign.getMethod();
        RedisRateLimiter redisRateLimiter = AnnotationUtils.findAnnotation(method, RedisRateLimiter.class);
        RedisRateLimiters redisRateLimiters = AnnotationUtils.findAnnotation(method, RedisRateLimiters.class);
        // 方法上没有限流注解时使用类上的
        if (redisRateLimiter == null && redisRateLimiters == null) {
            redisRateLimiter = AnnotationUtils.findAnnotation(point.getTarget().getClass(), RedisRateLimiter.class);
            redisRateLimiters = AnnotationUtils.findAnnotation(point.getTarget().getClass(), RedisRateLimiters.class);
        }
        List<RedisRateLimiterBean> beanList = new ArrayList<>();
        // A single @RedisRateLimiter and a @RedisRateLimiters group on the same element are both
        // applied.
        if (redisRateLimiter != null) {
            beanList.add(initBean(redisRateLimiter));
        }
        if (redisRateLimiters != null) {
            for (RedisRateLimiter rateLimiter : redisRateLimiters.value()) {
                beanList.add(initBean(rateLimiter));
            }
        }
        handleRateLimiter(beanList, point);
    }


    /**
     * 批量判断是否超限,一个超限则统一失败
     *
     * @param beanList
     * @param point    切片
     */
    private void handleRateLimiter(List<RedisRateLimiterBean> beanList, JoinPoint point) {
        // Sorted by window, longest first: limits of 1 second/5 and 60 seconds/100 become [60000
        // ms, 1000 ms]. The script's returned index refers to this order, so the sort must come
        // before the keys and args are built.
        beanList = beanList.stream()
                .sorted(Comparator.comparing(RedisRateLimiterBean::getMillisecondsTime).reversed())
                .collect(Collectors.toList());
        //多组限流通过脚本一次性统一判断
        int size = beanList.size();
        List<Object> keys = new ArrayList<>();
        // Args are flattened pairs: for limiter i, slot 2i holds its count and slot 2i+1 its
        // window in milliseconds, matching keys[i]. With the two limits above, args is [100,
        // 60000, 5, 1000].
        Object[] args = new Object[size * 2];
        for (int i = 0; i < size; i++) {
            RedisRateLimiterBean redisRateLimiterBean = beanList.get(i);
            // Limiters with the same key value, such as two that leave key empty, map to the same
            // Redis key.
            keys.add(getKey(point, redisRateLimiterBean.getKey()));
            int argIndex = i * 2;
            args[argIndex] = redisRateLimiterBean.getCount();
            args[argIndex + 1] = redisRateLimiterBean.getMillisecondsTime();
        }
        try {
            Long index = redisTemplate.execute(limitScript, keys, args);
            if (index != null) {
                // A non-null index picks the exceeded limiter so that its key, settings and own
                // error message are logged and returned.
                RedisRateLimiterBean redisRateLimiterBean = beanList.get(index.intValue());
                log.info("触发限流:限流key:{},限流配置:次数{},时间:{},时间单位:{}", getKey(point, redisRateLimiterBean.getKey())
                        , redisRateLimiterBean.getCount(), redisRateLimiterBean.getTime(), redisRateLimiterBean.getUnit());
                throw new RateLimiterException(redisRateLimiterBean.getErrMsg());
            }
        } catch (RateLimiterException e) {
            // Rethrown unchanged so the generic catch does not report a limit hit as a server
            // error; any other failure, such as Redis being unreachable, also rejects the call.
            throw e;
        } catch (Exception e) {
            log.error("服务器限流异常", e);
            throw new ReturnMsgException("服务器限流异常，请稍候再试");
        }
    }

    /**
     * 获取方法上的key的值,没有配置则使用方法路径,如果配置了,就使用方法路径+配置值
     *
     * @param joinPoint
     * @param annotationKey
     * @return
     */
    private String getKey(JoinPoint joinPoint, String annotationKey) {
        return RedisCacheKey.RATE_LIMITER_KEY + getMethodKey(joinPoint, annotationKey);
    }

    /**
     * 方法路径,配置了key则为方法路径+key的spel值,防重复提交切面共用
     *
     * @param joinPoint
     * @param annotationKey
     * @return
     */
    static String getMethodKey(JoinPoint joinPoint, String annotationKey) {
        // The runtime class of the target is used, so the key follows the bean's actual class and
        // not the declaring interface.
        String className = joinPoint.getTarget().getClass().getName();
        String methodName = joinPoint.getSignature().getName();
        String key = null;
        // The SpEL expression is evaluated against the method and its actual arguments. A blank
        // result falls back to the plain form, so a.B#save and a.B#save#42 are the two possible
        // shapes.
        if (StrUtil.isNotBlank(annotationKey)) {
            String parseValue = SPELParserUtils.parse(((MethodSignature) joinPoint.getSignature()).getMethod(),
                    joinPoint.getArgs(), annotationKey, String.class);
            if (StrUtil.isBlank(parseValue)) {
                key = StrUtil.format("{}#{}", className, methodName);
            } else {
                key = StrUtil.format("{}#{}#{}", className, methodName, parseValue);
            }
        } else {
            key = StrUtil.format("{}#{}", className, methodName);
        }
        return key;
    }

    /**
     * 将注解值转为实体类
     *
     * @param redisRateLimiter
     * @return
     */
    private RedisRateLimiterBean initBean(RedisRateLimiter redisRateLimiter) {
        RedisRateLimiterBean redisRateLimiterBean = new RedisRateLimiterBean();
        redisRateLimiterBean.setTime(redisRateLimiter.time());
        redisRateLimiterBean.setUnit(redisRateLimiter.unit());
        redisRateLimiterBean.setKey(redisRateLimiter.key());
        redisRateLimiterBean.setCount(redisRateLimiter.count());
        redisRateLimiterBean.setErrMsg(redisRateLimiter.errMsg());
        // The window is converted to milliseconds and narrowed to int; with the defaults it is 1
        // ms with a count of 1.
        redisRateLimiterBean.setMillisecondsTime((int) redisRateLimiter.unit().toMillis(redisRateLimiter.time()));
        return redisRateLimiterBean;
    }

}
