/*
 * Binds Verify4jProperties and registers the verification aspect and the response-body advice as
 * beans. The aspect receives the properties by constructor.
 */
package xyz.veldalor.verify4j.config;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import xyz.veldalor.verify4j.advice.VerifyRuleResponseBodyAdvice;
import xyz.veldalor.verify4j.aspect.ParamVerifyAspect;

/**
 * verify4j 自动配置
 */
@Configuration(proxyBeanMethods = false)
@EnableConfigurationProperties(Verify4jProperties.class)
public class Verify4jAutoConfiguration {

    /**
     * With proxyBeanMethods off, the aspect gets the properties as a parameter injected by Spring
     * rather than from another bean method.
     */
    @Bean
    public ParamVerifyAspect paramVerifyAspect(Verify4jProperties properties) {
        return new ParamVerifyAspect(properties);
    }

    @Bean
    public VerifyRuleResponseBodyAdvice verifyRuleResponseBodyAdvice() {
        return new VerifyRuleResponseBodyAdvice();
    }
}
