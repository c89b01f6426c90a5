/*
 * Carries a rule code, its format arguments and an optional list of nested RuleExceptions. It
 * converts itself to a RuleVO for the response, converting nested exceptions recursively into the
 * VO's more list.
 */
package xyz.veldalor.verify4j.exception;

import cn.hutool.core.collection.CollUtil;

import java.util.List;
import java.util.stream.Collectors;

import xyz.veldalor.verify4j.enums.RuleCodeEnum;
import xyz.veldalor.verify4j.util.EmptyUtil;
import xyz.veldalor.verify4j.vo.RuleVO;

/**
 * 规则异常
 */
public class RuleException extends RuntimeException {


    private final RuleCodeEnum ruleCode;
    private Object[] args;
    private List<RuleException> more;

    public RuleException(RuleCodeEnum ruleCode, Object... args) {
        // With arguments, the message is the title formatted with them: PARAM_NULL with "age"
        // gives "The parameter named 'age' can not been null". A null or zero-length args array
        // leaves the raw title.
        super(EmptyUtil.isNotEmpty(args) ? String.format(ruleCode.getTitle(), args) : ruleCode.getTitle());
        this.ruleCode = ruleCode;
        this.args = args;
    }

    public RuleException(RuleCodeEnum ruleCode, String message, Object... args) {
        super(message);
        this.ruleCode = ruleCode;
        this.args = args;
    }

    /**
     * args stays null with this constructor.
     */
    public RuleException(RuleCodeEnum ruleCode, String message, List<RuleException> more) {
        super(message);
        this.ruleCode = ruleCode;
        this.more = more;
    }

    public Boolean isMulti() {
        return CollUtil.isNotEmpty(more);
    }

    /**
     * Status uses integer division of the code, so 40002 gives 400. more is null unless nested
     * exceptions exist.
     */
    public RuleVO toRuleVO() {
        return new RuleVO()
                .setCode(this.ruleCode.getCode())
                .setStatus(this.ruleCode.getCode() / 100)
                .setMessage(super.getMessage())
                .setMore(isMulti() ? more.stream().map(RuleException::toRuleVO).collect(Collectors.toList()) : null);
    }

    public RuleCodeEnum getRuleCode() {
        return ruleCode;
    }

    public Object[] getArgs() {
        return args;
    }

    public List<RuleException> getMore() {
        return more;
    }
}
