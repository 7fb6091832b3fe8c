package cn.zenlalor.redis;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * 自动配置组件扫描路径
 *
 */
@Configuration
@ComponentScan("cn.zenlalor.redis.*")
public class AutoConfiguration {

}
