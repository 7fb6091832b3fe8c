/*
 * Mutable holder for one rate-limit setting: an interval given as an amount plus a TimeUnit, a
 * business key, an allowed count, a message for when the limit is exceeded, and a separate
 * millisecond interval. Nothing here derives millisecondsTime from time and unit, so setting one
 * never updates the other. All fields are boxed and null until set.
 */
package cn.zenlalor.redis.bean;

import java.util.concurrent.TimeUnit;

public class RedisRateLimiterBean {

    /**
     * 间隔时间
     */
    private Integer time;

    /**
     * 间隔时间单位
     */
    private TimeUnit unit;

    /**
     * 自定义业务key
     */
    private String key;

    /**
     * 限制次数
     */
    private Integer count;

    /**
     * 超过限制提示消息
     */
    private String errMsg;

    /**
     * 间隔时间(毫秒)
     */
    private Integer millisecondsTime;

    public Integer getTime() {
        return time;
    }

    public TimeUnit getUnit() {
        return unit;
    }

    public String getKey() {
        return key;
    }

    public Integer getCount() {
        return count;
    }

    public String getErrMsg() {
        return errMsg;
    }

    /**
     * Being an Integer, this caps the interval at 2,147,483,647 ms, about 24.8 days.
     */
    public Integer getMillisecondsTime() {
        return millisecondsTime;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public void setUnit(TimeUnit unit) {
        this.unit = unit;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setMillisecondsTime(Integer millisecondsTime) {
        this.millisecondsTime = millisecondsTime;
    }
}
