/*
 * Decides what happens to each rule violation. In fail-fast mode handle throws a RuleException for
 * the first one; otherwise it appends a Record, and the no-argument handle later throws one
 * RuleException with code PARAM that carries every record, formatted. Records accumulate in the
 * order they were reported for as long as the instance lives.
 */
package xyz.veldalor.verify4j.util.verify;

import cn.hutool.core.util.StrUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import xyz.veldalor.verify4j.annotation.ParamVerify;
import xyz.veldalor.verify4j.enums.RuleCodeEnum;
import xyz.veldalor.verify4j.exception.RuleException;

public class ViolationHandler {
    protected final boolean failFast;
    protected final List<Record> records = new ArrayList<>();

    public ViolationHandler(boolean failFast) {
        this.failFast = failFast;
    }

    /**
     * A non-empty message on the annotation replaces the rule code's default text; args are passed
     * on either way.
     */
    public void handle(ParamVerify paramVerify, String paramName, Object paramValue, RuleCodeEnum ruleCode, Object... args) {
        if(failFast){
            if(StrUtil.isNotEmpty(paramVerify.message())) {
                throw new RuleException(ruleCode, paramVerify.message(), args);
            }else {
                throw new RuleException(ruleCode, args);
            }
        } else {
            // 保存至records
            records.add(new Record(paramVerify, paramName, paramValue, ruleCode, args));
        }
    }

    /**
     * Does nothing when there are no records; otherwise throws PARAM with its title and a list of
     * one RuleException per record, each built but not thrown by Record.format.
     */
    public void handle() {
        if (records.isEmpty()) {
            return;
        }
        throw new RuleException(RuleCodeEnum.PARAM, RuleCodeEnum.PARAM.getTitle(),
                records.stream().map(Record::format).collect(Collectors.toList()));
    }

    public boolean isFailFast() {
        return failFast;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Record> getRecords() {
        return records;
    }

    public static class Record {
        ParamVerify paramVerify;

        String paramName;

        Object paramValue;

        RuleCodeEnum ruleCode;

        Object[] args;

        /**
         * Makes the same message choice as the fail-fast branch of handle, but returns the
         * exception instead of throwing it.
         */
        public RuleException format() {
            if(StrUtil.isNotEmpty(paramVerify.message())) {
                return new RuleException(ruleCode, paramVerify.message(), args);
            }else {
                return new RuleException(ruleCode, args);
            }
        }

        public Record(final ParamVerify paramVerify, final String paramName, final Object paramValue, final RuleCodeEnum ruleCode, final Object[] args) {
            this.paramVerify = paramVerify;
            this.paramName = paramName;
            this.paramValue = paramValue;
            this.ruleCode = ruleCode;
            this.args = args;
        }

        public ParamVerify getParamVerify() {
            return this.paramVerify;
        }

        public String getParamName() {
            return this.paramName;
        }

        public Object getParamValue() {
            return this.paramValue;
        }

        public RuleCodeEnum getRuleCode() {
            return this.ruleCode;
        }

        public Object[] getArgs() {
            return this.args;
        }
    }
}
