-- 多组滑动窗口限流: KEYS[i] 对应 ARGV[2i-1] 次数, ARGV[2i] 时间窗口(毫秒), 窗口长的在前
-- 每个key是一个有序集合, 成员为通过的请求, 分数为其时间(毫秒); 多组限流可共用一个key
-- 全部未超限时记录本次请求并返回nil, 否则不记录, 返回超限那组的下标(从0开始)
local time = redis.call('TIME')
local now = time[1] * 1000 + math.floor(time[2] / 1000)
for i = 1, #KEYS do
    local count = tonumber(ARGV[i * 2 - 1])
    local window = tonumber(ARGV[i * 2])
    if redis.call('ZCOUNT', KEYS[i], '(' .. (now - window), '+inf') >= count then
        return i - 1
    end
end
local added = {}
for i = 1, #KEYS do
    local key = KEYS[i]
    -- 同一key首次出现时窗口最长, 按它清理过期记录并设置过期时间
    if not added[key] then
        added[key] = true
        local window = tonumber(ARGV[i * 2])
        redis.call('ZREMRANGEBYSCORE', key, '-inf', now - window)
        redis.call('ZADD', key, now, time[1] .. time[2] .. '-' .. redis.call('ZCARD', key))
        redis.call('PEXPIRE', key, window)
    end
end
return nil
