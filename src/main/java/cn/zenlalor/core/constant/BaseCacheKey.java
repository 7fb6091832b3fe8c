package cn.zenlalor.core.constant;

/**
 * 缓存key常量的公共接口
 *
 */
public interface BaseCacheKey {

}
