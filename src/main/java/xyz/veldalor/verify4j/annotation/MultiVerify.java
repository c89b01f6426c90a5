/*
 * Lets one parameter or field carry several ParamVerify rules at once, kept at runtime so
 * reflection can read them.
 */
package xyz.veldalor.verify4j.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 多规则参数检测注解
 *
 */
@Target({ElementType.PARAMETER, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface MultiVerify {


    // Each entry is checked as its own rule, for example a regex rule plus a neq rule with its own
    // message.
    ParamVerify[] more();


}
