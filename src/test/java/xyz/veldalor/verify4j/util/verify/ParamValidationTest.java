/*
 * Runs ParamValidation directly on small beans, one for each group of rules, without Spring. The
 * verify helper runs in fail-fast mode and throws the first RuleException. The collectAll and
 * violations helpers run in collect mode and expect one 40000 exception whose more list holds each
 * violation's code. The beans cover defaults and disable, in, min and max, the code of each simple
 * rule, custom messages with on conditions, name and alias, and nested beans.
 */
package xyz.veldalor.verify4j.util.verify;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import xyz.veldalor.verify4j.annotation.ParamVerify;
import xyz.veldalor.verify4j.exception.RuleException;
import xyz.veldalor.verify4j.vo.RuleVO;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.catchThrowableOfType;

/**
 * 规则校验, 不依赖 Spring
 */
class ParamValidationTest {

    enum Level { LOW, HIGH }

    /**
     * prio is null and sort is the empty string; both count as empty and are replaced by their
     * defaults.
     */
    static class Defaults {
        @ParamVerify(defaultValue = "3") Integer prio;
        @ParamVerify(defaultValue = "asc") String sort = "";
        @ParamVerify(disable = true) String secret = "given";
        /**
         * new String keeps this from being a constant variable, whose reads Java inlines, so the
         * check on bean.fixed sees the cleared value.
         */
        @ParamVerify(disable = true) final String fixed = new String("given");
    }

    static class Sort {
        @ParamVerify(in = {"asc", "desc"}) String sort;
    }

    /**
     * The same bounds are measured as string length, numeric value and list size.
     */
    static class Sized {
        @ParamVerify(min = 2, max = 3) String text;
        @ParamVerify(min = 2, max = 3) Integer number;
        @ParamVerify(min = 2, max = 3) List<String> list;
    }

    static class Rules {
        @ParamVerify(required = true) Integer id;
        @ParamVerify(regex = "\\d+") String digits;
        @ParamVerify(neq = "root") String user;
        @ParamVerify(enumType = Level.class) String level;
        @ParamVerify(notBlank = true) String note;
    }

    static class Named {
        @ParamVerify(required = true, name = "identifier") Integer id;
        @ParamVerify(required = true, name = "phone", alias = "mobile") String phone;
    }

    static class Urgent {
        public Integer prio;
        @ParamVerify(on = "#param.prio > 3", required = true, message = "an urgent task needs an owner") String owner;
    }

    @ParamVerify
    static class Item {
        @ParamVerify(required = true) String name;
    }

    static class Plain {
        @ParamVerify(required = true) String name;
    }

    static class Order {
        Item item = new Item();
        List<Item> items = Collections.singletonList(new Item());
        Item[] array = {new Item()};
        List<Plain> plains = Collections.singletonList(new Plain());
    }

    private static void verify(Object bean) {
        new ParamValidation(new ViolationHandler(true)).verify(bean);
    }

    /**
     * Returns null when nothing is thrown.
     */
    private static RuleException collectAll(Object bean) {
        return catchThrowableOfType(() -> new ParamValidation(new ViolationHandler(false)).verify(bean), RuleException.class);
    }

    /**
     * An empty list means no violation; otherwise the aggregate must carry code 40000.
     */
    private static List<Integer> violations(Object bean) {
        RuleException all = collectAll(bean);
        if (all == null) {
            return Collections.emptyList();
        }
        assertThat(all.getRuleCode().getCode()).isEqualTo(40000);
        return all.getMore().stream().map(more -> more.getRuleCode().getCode()).collect(Collectors.toList());
    }

    @Test
    void defaultValueFillsAndDisableClearsFields() {
        Defaults bean = new Defaults();
        verify(bean);
        assertThat(bean.prio).isEqualTo(3);
        assertThat(bean.sort).isEqualTo("asc");
        assertThat(bean.secret).isNull();
        assertThat(bean.fixed).isNull();
    }

    @Test
    void inSkipsMissingValueAndRejectsOthers() {
        Sort bean = new Sort();
        // A null sort is skipped by the in rule.
        verify(bean);
        bean.sort = "desc";
        verify(bean);
        bean.sort = "up";
        // The message lists the allowed values.
        assertThatThrownBy(() -> verify(bean)).isInstanceOf(RuleException.class)
                .hasMessage("The the parameter named 'sort' must in '[asc, desc]'");
    }

    @Test
    void minAndMaxMeasureLengthNumberAndSize() {
        Sized bean = new Sized();
        // With every field null, each of the three fields breaks both min (40003) and max (40004),
        // six codes in all.
        assertThat(violations(bean)).containsExactlyInAnyOrder(40003, 40003, 40003, 40004, 40004, 40004);
        bean.text = "a";
        bean.number = 1;
        bean.list = Collections.singletonList("a");
        // Lengths and sizes of 1 and the number 1 are all below 2, so only min fails.
        assertThat(violations(bean)).containsExactly(40003, 40003, 40003);
        bean.text = "abcd";
        bean.number = 4;
        bean.list = Arrays.asList("a", "b", "c", "d");
        // Lengths and sizes of 4 and the number 4 are all above 3, so only max fails.
        assertThat(violations(bean)).containsExactly(40004, 40004, 40004);
        bean.text = "abc";
        bean.number = 2;
        bean.list = Arrays.asList("a", "b");
        // Both bounds are inclusive: length 3 equals max, and 2 equals min.
        assertThat(violations(bean)).isEmpty();
    }

    @Test
    void collectAllListsEveryViolation() {
        Rules bean = new Rules();
        // Because "12a" fails \d+ even though it contains digits, the regex must match the whole
        // value.
        bean.digits = "12a";
        bean.user = "root";
        bean.level = "MIDDLE";
        bean.note = "  ";
        // The codes are: id null 40001, regex 40002, neq root 40005, MIDDLE not a Level 40006,
        // blank note 40007.
        assertThat(violations(bean)).containsExactlyInAnyOrder(40001, 40002, 40005, 40006, 40007);
        bean.id = 1;
        bean.digits = "12";
        bean.user = "alice";
        bean.level = "HIGH";
        bean.note = "n";
        assertThat(violations(bean)).isEmpty();
    }

    @Test
    void messageReplacesTheRuleTextAndOnDecidesWhetherTheRuleApplies() {
        Urgent bean = new Urgent();
        bean.prio = 1;
        // With prio at 1 the on expression is false, so the missing owner is allowed.
        verify(bean);
        bean.prio = 5;
        assertThatThrownBy(() -> verify(bean)).hasMessage("an urgent task needs an owner");
        // In collect mode the custom message also reaches the RuleVO more list.
        assertThat(collectAll(bean).toRuleVO().getMore()).extracting(RuleVO::getMessage).containsExactly("an urgent task needs an owner");
    }

    @Test
    void nameAndAliasNameTheValueInTheMessage() {
        // When both name and alias are set, the alias is the one shown in the message.
        assertThat(collectAll(new Named()).getMore()).extracting(RuleException::getMessage).containsExactlyInAnyOrder(
                "The parameter named 'identifier' can not been null", "The parameter named 'mobile' can not been null");
    }

    @Test
    void nestedAnnotatedBeansInFieldsListsAndArraysAreVerified() {
        // The Item field, the list element and the array element each lack a name, giving three
        // 40001 codes; the Plain element adds none because Plain has no class-level ParamVerify.
        assertThat(violations(new Order())).containsExactly(40001, 40001, 40001);
    }
}
