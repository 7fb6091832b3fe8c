-- KEYS[1] key, ARGV[1] 值, ARGV[2] 有效期(毫秒)
-- key不存在时设置并返回0, 已存在返回1
if redis.call('SET', KEYS[1], ARGV[1], 'PX', ARGV[2], 'NX') then
    return 0
end
return 1
