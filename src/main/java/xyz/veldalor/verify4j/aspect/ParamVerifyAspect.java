/*
 * Intercepts each method annotated with ParamVerify and passes its argument array to the
 * validation instance taken from the properties. It then runs the method with that same array, so
 * defaults filled in or disabled values cleared there are what the method receives.
 */
package xyz.veldalor.verify4j.aspect;

import java.lang.reflect.Method;

import lombok.RequiredArgsConstructor;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;

import xyz.veldalor.verify4j.config.Verify4jProperties;

/**
 * 方法参数校验切面
 */
@Aspect
@RequiredArgsConstructor
public class ParamVerifyAspect {

    private final Verify4jProperties properties;

    /**
     * 校验标注了 @ParamVerify 的方法参数, 再以默认值/禁用处理后的参数执行方法
     */
    @Around("@annotation(xyz.veldalor.verify4j.annotation.ParamVerify)")
    public Object verify(ProceedingJoinPoint joinPoint) throws Throwable {
        Method method = ((MethodSignature) joinPoint.getSignature()).getMethod();
        Object[] args = joinPoint.getArgs();
        // If verification throws, the method body is never run.
        properties.getParamValidationInstance().methodParamVerify(method, args);
        // The args array is passed back explicitly because getArgs hands out a copy, and replaced
        // elements would otherwise be lost.
        return joinPoint.proceed(args);
    }
}
