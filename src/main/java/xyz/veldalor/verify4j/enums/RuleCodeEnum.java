/*
 * Lists rule codes with message titles that RuleException fills in through String.format. A static
 * block indexes every constant by its numeric code and fails class initialization on a duplicate,
 * so getByCode can map a code back to its constant.
 */
package xyz.veldalor.verify4j.enums;

import cn.hutool.core.util.EnumUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 规则CODE
 */
public enum RuleCodeEnum {


    /** 服务器错误 */
    LOGIC(-10_000, "LOGIC_ERROR_DETAIL:%s"),

    /** 方法未实现 */
    LOGIC_NO_IMPL(-10_001, "METHOD_CAN_NOT_IMPLEMENTED"),

    /** 重复CODE */
    DUPLICATE_CODE(-10_004, "DUPLICATE_CODE:%d"),

    /** 参数错误,无效参数,参数验证失败 */
    PARAM(400_00, "参数有误请与文档核对"),

    /** 参数为空 */
    PARAM_NULL(400_01, "The parameter named '%s' can not been null"),

    /** 参数不匹配 */
    PARAM_REGEX(400_02, "The parameter named '%s' must match '%s'"),

    /** 参数长度少于 */
    PARAM_MIN(400_03, "The length of the parameter named '%s' (or length) must greater than %d"),

    /** 参数长度多于 */
    PARAM_MAX(400_04, "The length of the parameter named '%s' (or length) must less than %d"),

    /** 参数值等于 */
    PARAM_NEQ(400_05, "The the parameter named '%s' can't equal to '%s'"),

    /** 参数值不在范围内 */
    PARAM_IN(400_06, "The the parameter named '%s' must in '%s'"),

    /** 参数不为空 */
    PARAM_BLANK(400_07, "The parameter named '%s' can not been blank"),

    /** 自定义 */
    PARAM_CUSTOM(400_99, "%s") ;

    /**
     * Filled in declaration order by the static block below, which runs after all the constants
     * exist.
     */
    static final Map<Integer, RuleCodeEnum> ALL_CODE = new LinkedHashMap<>();

    static {
        EnumUtil.getEnumMap(RuleCodeEnum.class).values().forEach(ruleCode -> {
            // A clash, such as two constants both given 40001, throws during class initialization,
            // so the first use of the enum fails.
            if (ALL_CODE.containsKey(ruleCode.code)) {
                throw new RuntimeException("Duplicate code " + ruleCode.code);
            }
            ALL_CODE.put(ruleCode.code, ruleCode);
        });
    }

    /**
     * RuleException.toRuleVO derives a status as code / 100: 40001 gives 400, and -10000 gives
     * -100.
     */
    private Integer code;
    private String title;

    RuleCodeEnum(Integer code, String title) {
        this.code = code;
        this.title = title;
    }

    /**
     * Returns null for an unknown code. The map keeps the codes from initialization; a later
     * setCode does not re-key it.
     */
    public static RuleCodeEnum getByCode(Integer code) {
        return ALL_CODE.get(code);
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
