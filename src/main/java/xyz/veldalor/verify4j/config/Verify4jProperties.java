/*
 * Binds settings under the "verify4j" prefix and builds a ParamValidation from them. The
 * configured handler class is instantiated with the failFast flag, then the configured validation
 * class is instantiated with that handler.
 */
package xyz.veldalor.verify4j.config;

import lombok.Data;
import lombok.SneakyThrows;
import org.springframework.boot.context.properties.ConfigurationProperties;

import xyz.veldalor.verify4j.util.verify.ParamValidation;
import xyz.veldalor.verify4j.util.verify.ViolationHandler;

@ConfigurationProperties(prefix = "verify4j")
@Data
public class Verify4jProperties {

    /**
     * 是否快速失败
     */
    private Boolean failFast = true;

    /**
     * 异常记录
     */
    private Class<?> violationHandler = ViolationHandler.class;

    /**
     * 参数校验
     */
    private Class<?> paramValidation = ParamValidation.class;

    /**
     * 按配置的类创建参数校验实例
     *
     * @return ParamValidation 实例
     */
    public ParamValidation getParamValidationInstance() {
        // Each call creates a new handler and a new validation instance; nothing is cached.
        return getValidation(getHandler());
    }

    @SneakyThrows
    private ViolationHandler getHandler() {
        // Takes the first declared constructor, and reflection gives those in no fixed order, so
        // each configured class needs a single one-argument constructor. @SneakyThrows rethrows
        // reflective errors unchecked.
        return (ViolationHandler) getViolationHandler().getDeclaredConstructors()[0].newInstance(getFailFast());
    }

    @SneakyThrows
    private ParamValidation getValidation(ViolationHandler handler) {
        return (ParamValidation) getParamValidation().getDeclaredConstructors()[0].newInstance(handler);
    }
}
