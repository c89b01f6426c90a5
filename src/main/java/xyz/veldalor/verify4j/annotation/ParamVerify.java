/*
 * Declares a runtime-retained annotation for parameters, fields, methods and types. Its attributes
 * describe checks on a value: enum type, numeric bounds, allowed and forbidden values, regex,
 * required and non-blank flags, plus name, alias, default value and message overrides.
 */
package xyz.veldalor.verify4j.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import xyz.veldalor.verify4j.enums.UnverifyEnum;

/**
 * 参数检测注解
 *
 */
@Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface ParamVerify {


    // The default UnverifyEnum declares no constants.
    Class<? extends Enum> enumType() default UnverifyEnum.class ;
    int max() default Integer.MAX_VALUE;
    // With the defaults, min and max span the whole int range.
    int min() default Integer.MIN_VALUE;
    String[] in() default {};
    String[] notIn() default {};
    String neq() default "$refer:ioc";
    String[] on() default {};
    String name() default "";
    String alias() default "";
    String defaultValue() default "";
    String regex() default "";
    boolean required() default false;
    String message() default "";
    boolean notBlank() default false;
    boolean disable() default false;


}
