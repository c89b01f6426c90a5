/*
 * Checks method arguments and bean fields against @ParamVerify rules, with optional extra rules
 * per element through @MultiVerify. methodParamVerify and the public verify are the entry points.
 * Both pass values to validate, which applies a default, runs the rule checks in a fixed order and
 * may clear a disabled value, then descend into nested beans, collections and arrays whose classes
 * carry @ParamVerify. Every violation goes to the shared ViolationHandler, which either throws at
 * once or collects it; in collecting mode each entry point calls handle() at the end to throw them
 * together. Defaults and clears are written back into the argument array or the bean field.
 */
package xyz.veldalor.verify4j.util.verify;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.EnumUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.springframework.expression.EvaluationContext;
import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;

import xyz.veldalor.verify4j.annotation.MultiVerify;
import xyz.veldalor.verify4j.annotation.ParamVerify;
import xyz.veldalor.verify4j.consts.Fields;
import xyz.veldalor.verify4j.enums.RuleCodeEnum;
import xyz.veldalor.verify4j.enums.UnverifyEnum;
import xyz.veldalor.verify4j.util.Invoker;
import xyz.veldalor.verify4j.util.ParamUtil;

/**
 * @description: 参数校验
 */
public class ParamValidation {

    /**
     * One SpEL parser shared by all instances and used by skip; each on() condition is parsed anew
     * on every call.
     */
    protected static final ExpressionParser parser = new SpelExpressionParser();

    /**
     * Receives every violation; its fail-fast flag decides whether a check throws at once or only
     * records, and the entry points rely on it to throw the collected records.
     */
    protected ViolationHandler handler;

    public ParamValidation(ViolationHandler handler) {
        this.handler = handler;
    }

    public void verify(Object obj) {
        verify(obj, false);

        // In fail-fast mode the first violation has already thrown, so only collecting mode needs
        // the final handle() to throw the gathered records.
        if(!handler.isFailFast()) {
            handler.handle();
        }
    }

    /**
     * Validates each argument against the rules on its parameter; args must line up by index with
     * targetMethod.getParameters(), and a default or a clear is written back into args at that
     * index.
     */
    public void methodParamVerify(Method targetMethod, final Object[] args){
        Class<?>[] parameterTypes = targetMethod.getParameterTypes();
        // Name-to-argument map passed to validate as obj, so on() conditions see all arguments
        // through #param; names come from Parameter.getName, which yields arg0, arg1 and so on
        // unless the class was compiled with parameter names.
        Map<String, Object> allParam = ParamUtil.list2Map(
                Arrays
                        .stream(targetMethod.getParameters())
                        .map(Parameter::getName)
                        .collect(Collectors.toList()),
                Arrays.asList(args)
        );
        for(int i = 0;i < targetMethod.getParameters().length;i++){
            Parameter parameter = targetMethod.getParameters()[i];
            Object paramVal = args[i];
            List<ParamVerify> paramVerifies = getParamVerifies(parameter);
            for (ParamVerify paramVerify : paramVerifies) {
                Class<?> parameterType = parameterTypes[i];
                if(paramVerify != null){
                    final int finalI = i;
                    // The default lambda converts the annotation's string default to the declared
                    // parameter type, e.g. "10" into an Integer for an int parameter, and stores
                    // it in args.
                    validate(paramVerify,parameter.getName(),paramVal, allParam, dft -> {
                        Object val = Convert.convert(parameterType, dft);
                        args[finalI] = val;
                        return val;
                    }, () -> {
                        // 校验判断为禁用参数, 置空
                        args[finalI] = null;
                    });
                }
                // This runs inside the rule loop, so only arguments with at least one rule are
                // descended into, and with the flag true only annotated classes are walked.
                if (paramVal != null) {
                    verify(paramVal, true);
                }
            }
        }

        if(!handler.isFailFast()) {
            handler.handle();
        }
    }

    /**
     * 处理 javabean 类型参数
     */
    protected void verify(Object obj, boolean onRootNodeHasAnnotation) {
        // A null root has nothing to check.
        if (obj == null) {
            return;
        }
        // Collections and object arrays are handled element by element; anything else, including a
        // primitive array, is treated as a bean.
        boolean verified = verifyArrays(obj, onRootNodeHasAnnotation);
        if (!verified) {
            // Below the root only classes annotated with @ParamVerify are walked; from the public
            // entry point the root bean is always walked.
            if (onRootNodeHasAnnotation) {
                if (obj.getClass().isAnnotationPresent(ParamVerify.class)) {
                    clazzVerify(new Invoker(obj));
                }
            } else {
                clazzVerify(new Invoker(obj));
            }
        }
    }

    /**
     * 处理 javabean 类型参数
     */
    protected void clazzVerify(Invoker invoker) {
        // Each field's rules run with the bean itself as obj, so an on() condition such as
        // #param.type == 1 reads sibling fields.
        for (Field declaredField : invoker.getFieldMap().values()) {
            List<ParamVerify> paramVerifies =
                    getParamVerifies(declaredField);
            for (ParamVerify paramVerify : paramVerifies) {
                // Read before validate, so the nested descent below uses the value as it was
                // before any default or clear.
                Object paramVal = invoker.get(declaredField.getName());
                if(paramVerify != null){
                    // The default lambda converts to the field's declared type and writes the
                    // result back through the invoker; the disable lambda sets the field to null.
                    validate(paramVerify,declaredField.getName(),paramVal, invoker.getInstance(), dft -> {
                        Object val = Convert.convert(declaredField.getType(), dft);
                        invoker.set(declaredField.getName(), val);
                        return val;
                    },() -> {
                        // 校验判断为禁用参数, 置空
                        invoker.set(declaredField.getName(), null);
                    });
                }
                if (paramVal != null) {
                    // 处理嵌套属性的校验
                    ParamVerify clazzVerify = declaredField.getType().getAnnotation(ParamVerify.class);
                    if (null != clazzVerify) {
                        clazzVerify(new Invoker(paramVal));
                    }
                    // Collection and array fields have their annotated elements checked; for any
                    // other value this call returns false and does nothing.
                    verifyArrays(paramVal, true);
                }

            }
        }
    }

    /**
     * 获取字段上标注的 @ParamVerify 列表
     */
    protected static List<ParamVerify> getParamVerifies(Field declaredField) {
        // The direct @ParamVerify comes first, followed by the @MultiVerify entries in declaration
        // order, which sets the order in which their violations are reported.
        MultiVerify multiVerify = declaredField
                .getAnnotation(MultiVerify.class);
        List<ParamVerify> paramVerifies = ParamUtil
                .createList(declaredField
                        .getAnnotation(ParamVerify.class));
        if (multiVerify != null) {
            paramVerifies.addAll(Arrays.asList(multiVerify.more()));
        }
        return paramVerifies;
    }

    /**
     * Collection or Array
     */
    protected boolean verifyArrays(Object paramVal, boolean onRootNodeHasAnnotation) {
        // Returns true for any Collection or Object[], even an empty one, so the caller does not
        // also treat it as a bean; null elements are skipped.
        if (paramVal instanceof Collection) {
            Collection<?> collectionObj = (Collection<?>) paramVal;
            for (Object item : collectionObj) {
                if(item != null){
                    if (onRootNodeHasAnnotation) {
                        ParamVerify clazzVerify = item.getClass().getAnnotation(ParamVerify.class);
                        if (null != clazzVerify) {
                            clazzVerify(new Invoker(item));
                        }
                    } else {
                        clazzVerify(new Invoker(item));
                    }
                }
            }
            return true;
        } else if (paramVal instanceof Object[]) {
            Object[] objects = (Object[]) paramVal;
            for (Object item : objects) {
                if(item != null){
                    if (onRootNodeHasAnnotation) {
                        ParamVerify clazzVerify = item.getClass().getAnnotation(ParamVerify.class);
                        if (null != clazzVerify) {
                            clazzVerify(new Invoker(item));
                        }
                    } else {
                        clazzVerify(new Invoker(item));
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 获取参数上标注的 @ParamVerify 列表
     */
    protected static List<ParamVerify> getParamVerifies(Parameter parameter) {
        // Same assembly as the field version: the direct annotation first, then the @MultiVerify
        // extras.
        List<ParamVerify> paramVerifies = ParamUtil
                .createList(parameter.getAnnotation(ParamVerify.class));
        MultiVerify multiVerify = parameter
                .getAnnotation(MultiVerify.class);
        if (multiVerify != null) {
            paramVerifies.addAll(Arrays.asList(multiVerify.more()));
        }
        return paramVerifies;
    }

    /**
     * Writes the resolved name into the memberValues map of the annotation proxy's invocation
     * handler, so later name() calls on that annotation return it; if the handler lacks that field
     * or the lookup fails, the exception is dropped and the annotation is unchanged.
     */
    protected void setParamName(ParamVerify paramVerify, String name) {
        try {
            InvocationHandler invocationHandler = Proxy.getInvocationHandler(paramVerify);
            Field f = invocationHandler.getClass().getDeclaredField("memberValues");
            f.setAccessible(true);
            Map<String, Object> memberValues = (Map<String, Object>) f
                    .get(invocationHandler);
            memberValues.put("name", name);
        }catch (Exception e){ }
    }

    /**
     * Runs one rule against one value: resolve the display name, stop if the on() conditions say
     * so, apply the default, then check enum, required and not-blank, clear the value if it is
     * disabled, and check regex, min, max, in and neq. The clear only affects the stored argument
     * or field, so the remaining checks still see the local value. In fail-fast mode the first
     * failing check throws and the later ones do not run.
     */
    public void validate(ParamVerify paramVerify, String definedName, Object value, Object obj, Function<String, Object> dftFun, Runnable dsbFun) {
        String name = getName(paramVerify, definedName);

        if(skip(paramVerify, obj)) return;
        // Reassigned so the later checks test the filled default, already converted to the target
        // type; e.g. a null Integer with default "0" reaches required as 0 and passes.
        value = setDisable(paramVerify, value, dftFun);

        validateEnumVal(paramVerify, value, name);
        validateRequired(paramVerify, value, name);
        validateNotBlank(paramVerify, value, name);
        setDisable(paramVerify, value, dsbFun);
        validateRegex(paramVerify, name, value);
        validateMin(paramVerify, name, value);
        validateMax(paramVerify, name, value);
        validateIn(paramVerify, name, value);
        validateNeq(paramVerify, value, name);
    }

    /**
     * An explicit name wins; otherwise the parameter or field name is used and stored into the
     * annotation. A non-empty alias then overrides either, e.g. an empty name, field userId and
     * alias "User ID" give "User ID".
     */
    protected String getName(ParamVerify paramVerify, String paramName) {
        String name = paramVerify.name();
        if (StrUtil.isEmpty(name)) {
            setParamName(paramVerify, paramName);
            name = paramName;
        }
        if(StrUtil.isNotEmpty(paramVerify.alias())) {
            name = paramVerify.alias();
        }
        return name;
    }

    /**
     * Returns true to skip the rule. With no on() conditions the rule always runs. Otherwise the
     * conditions are evaluated in order as SpEL with #param bound to obj, and the first one that
     * yields true lets the rule run. A condition yielding false or null counts as not met, so if
     * none is met the rule is skipped.
     */
    protected static boolean skip(ParamVerify paramVerify, Object obj) {
        if(paramVerify.on().length > 0) {
            boolean unSkip = false;
            for(String cnd : paramVerify.on()) {
                Expression expression = parser.parseExpression(cnd);
                EvaluationContext context = new StandardEvaluationContext();
                context.setVariable("param", obj);
                unSkip = Boolean.TRUE.equals(expression.getValue(context, Boolean.class));
                if(unSkip) {
                    break;
                }
            }
            return !unSkip;
        }

        return false;
    }

    /**
     * Applies the default only when one is set and the value is null or equal to
     * Fields.EMPTY_STRING; a default with no dftFun throws. Returns the value, replaced or not.
     */
    protected static Object setDisable(ParamVerify paramVerify, Object value, Function<String, Object> dftFun) {
        String dft = paramVerify.defaultValue();
        if(StrUtil.isNotEmpty(dft)){
            if ((value == null || Fields.EMPTY_STRING.equals(value))) {
                if (dftFun == null) {
                    throw new RuntimeException("DFT_FUN NOT IMPLEMENT");
                }
                value = dftFun.apply(dft);
            }
        }
        return value;
    }

    /**
     * Compares value.toString() with the constant names returned by EnumUtil.getEnumMap; e.g. for
     * an enum with RED and GREEN, "red" fails and the allowed names are reported joined with
     * commas inside brackets.
     */
    protected void validateEnumVal(ParamVerify paramVerify, Object value, String name) {
        // An enumType of UnverifyEnum or of a non-enum class turns this check off, and a null
        // value is left to required.
        if (paramVerify.enumType().equals(UnverifyEnum.class)) {
            return;
        }
        if (!paramVerify.enumType().isEnum()) {
            return;
        }
        if(value == null) return;

        Set<String> set = EnumUtil.getEnumMap(paramVerify.enumType()).keySet();
        if (!set.contains(value.toString())) {
            handler.handle(paramVerify,name,value,RuleCodeEnum.PARAM_IN,name,
                    set.stream().collect(Collectors.joining(",", "[", "]")));
        }
    }

    /**
     * Only a String equal to neq fails, because String.equals rejects other types; an empty neq is
     * passed to the handler as the text EMPTY_STRING.
     */
    protected void validateNeq(ParamVerify paramVerify, Object value, String name) {
        String neq = paramVerify.neq();

        if(neq.equals(value)){
            handler.handle(paramVerify,name,value,RuleCodeEnum.PARAM_NEQ,name,neq.isEmpty()?"EMPTY_STRING":neq);
        }
    }

    /**
     * Clears the stored value through dsbFun only when the rule is marked disable and a value is
     * present; a null value is left as is.
     */
    protected static void setDisable(ParamVerify paramVerify, Object value, Runnable dsbFun) {
        boolean disable = paramVerify.disable();
        if(disable && value != null){
            dsbFun.run();
        }
    }

    /**
     * Null, empty or whitespace-only text after toString() fails, e.g. "  ".
     */
    protected void validateNotBlank(ParamVerify paramVerify, Object value, String name) {
        boolean notBlank = paramVerify.notBlank();
        if (notBlank) {
            if (value == null || StrUtil.isBlank(value.toString())) {
                handler.handle(paramVerify,name,value,RuleCodeEnum.PARAM_BLANK,name);
            }
        }
    }

    /**
     * Only null fails; an empty string passes here.
     */
    protected void validateRequired(ParamVerify paramVerify, Object value, String name) {
        boolean required = paramVerify.required();
        if (required) {
            if (value == null) {
                handler.handle(paramVerify,name,value,RuleCodeEnum.PARAM_NULL,name);
            }
        }
    }

    /**
     * Pattern.matches needs the whole text to match, so regex \d+ rejects "12a"; a null value is
     * not checked.
     */
    protected void validateRegex(ParamVerify paramVerify, String name, Object value) {
        String regex = paramVerify.regex();
        if (StrUtil.isNotEmpty(regex)) {
            if (value != null) {
                boolean matches = Pattern.matches(regex, value.toString());
                if (!matches) {
                    handler.handle(paramVerify,name,value,RuleCodeEnum.PARAM_REGEX,name,regex);
                }
            }
        }
    }

    /**
     * 验证元素是否只存在指定[选项]中
     */
    protected void validateIn(ParamVerify paramVerify, String paramName, Object value) {
        // Each value is compared by toString(), so in = {"1","2"} accepts the Integer 2 but
        // rejects 3; nothing is checked when there are no options or no value.
        String[] strings = paramVerify.in();
        if (null == strings || strings.length == 0) return;
        if (value == null) return;
        List<String> valuesRange = Arrays.stream(strings).collect(Collectors.toList());
        boolean contains = valuesRange.contains(value.toString());
        if (!contains) {
            handler.handle(paramVerify,paramName,value,RuleCodeEnum.PARAM_IN,paramName,valuesRange);
        }
    }

    /**
     * 验证数值类不能大于最大值
     */
    protected void validateMax(ParamVerify paramVerify, String paramName, Object value) {
        // Integer.MAX_VALUE means no maximum, and a null value fails here. A String is measured by
        // length before the numeric test, so "999" with max 5 passes with length 3. Other values
        // whose text parses as a number are compared as BigDecimal, so 7 with max 5 fails and max
        // + 1, here 6, is passed to the handler. Collections and object arrays are measured by
        // size, and any other type is not checked.
        int max = paramVerify.max();
        if (max == Integer.MAX_VALUE) return;
        if (value == null) {
            handler.handle(paramVerify,paramName,value,RuleCodeEnum.PARAM_MAX,paramName,max + 1);
        } else if (value instanceof String) {
            if (value.toString().length() > max) {
                handler.handle(paramVerify,paramName,value,RuleCodeEnum.PARAM_MAX,paramName,max + 1);
            }
        } else if (NumberUtil.isNumber(value.toString())) {
            if (NumberUtil.toBigDecimal(value.toString())
                    .compareTo(new BigDecimal(max)) > 0) {
                handler.handle(paramVerify,paramName,value,RuleCodeEnum.PARAM_MAX,paramName,max + 1);
            }
        } else if (value instanceof Collection) {
            Collection<?> collection = (Collection<?>) value;
            if (collection.size() > max) {
                handler.handle(paramVerify,paramName,value,RuleCodeEnum.PARAM_MAX,paramName,max + 1);
            }
        } else if (value instanceof Object[]) {
            if (((Object[]) value).length > max) {
                handler.handle(paramVerify,paramName,value,RuleCodeEnum.PARAM_MAX,paramName,max + 1);
            }
        }
    }

    /**
     * 验证数值类不能小于最小值
     */
    protected void validateMin(ParamVerify paramVerify, String paramName, Object value) {
        // Mirrors validateMax, with Integer.MIN_VALUE meaning no minimum and min - 1 passed on:
        // with min 3, "ab" fails on its length of 2, the number 2 fails, and null fails.
        int min = paramVerify.min();
        if (min == Integer.MIN_VALUE) return;
        if (value == null) {
            handler.handle(paramVerify,paramName,value,RuleCodeEnum.PARAM_MIN,paramName,min - 1);
        } else if (value instanceof String) {
            if (value.toString().length() < min) {
                handler.handle(paramVerify,paramName,value,RuleCodeEnum.PARAM_MIN,paramName,min - 1);
            }
        } else if (NumberUtil.isNumber(value.toString())) {
            if (NumberUtil.toBigDecimal(value.toString())
                    .compareTo(new BigDecimal(min)) < 0) {
                handler.handle(paramVerify,paramName,value,RuleCodeEnum.PARAM_MIN,paramName,min - 1);
            }
        } else if (value instanceof Collection) {
            Collection<?> collection = (Collection<?>) value;
            if (collection.size() < min) {
                handler.handle(paramVerify,paramName,value,RuleCodeEnum.PARAM_MIN,paramName,min - 1);
            }
        } else if (value instanceof Object[]) {
            if (((Object[]) value).length < min) {
                handler.handle(paramVerify,paramName,value,RuleCodeEnum.PARAM_MIN,paramName,min - 1);
            }
        }
    }

}
