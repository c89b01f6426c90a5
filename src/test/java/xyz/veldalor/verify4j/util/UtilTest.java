/*
 * Unit tests without Spring for the public helpers: code lookup in RuleCodeEnum, what EmptyUtil
 * counts as empty, the ParamUtil map builders, and Invoker's reflective access to fields and
 * annotation members.
 */
package xyz.veldalor.verify4j.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

import xyz.veldalor.verify4j.annotation.ParamVerify;
import xyz.veldalor.verify4j.enums.RuleCodeEnum;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.entry;

/**
 * RuleCodeEnum 与 util 的公开方法
 */
class UtilTest {

    /**
     * Has one static field for static access and one private annotated field whose min value can
     * be read back.
     */
    static class Bean {
        static String shared = "s";
        @ParamVerify(min = 3) private String name = "n";
    }

    @Test
    void ruleCodeEnumFindsByCode() {
        assertThat(RuleCodeEnum.getByCode(40001)).isSameAs(RuleCodeEnum.PARAM_NULL);
        // An unknown code gives null instead of throwing.
        assertThat(RuleCodeEnum.getByCode(1)).isNull();
    }

    @Test
    void emptyUtilTreatsNullStringNullAndEmptyContainersAsEmpty() {
        // The literal string "null" counts as empty along with null and empty containers.
        for (Object empty : Arrays.asList(null, "", "null", Collections.emptyList(), Collections.emptyMap(), new Object[0])) {
            assertThat(EmptyUtil.isEmpty(empty)).isTrue();
        }
        // A blank string, zero and a one-element array holding null all count as not empty.
        for (Object notEmpty : Arrays.asList(" ", 0, Collections.singletonList(1), new Object[1])) {
            assertThat(EmptyUtil.isNotEmpty(notEmpty)).isTrue();
        }
    }

    @Test
    void paramUtilBuildsAndClearsMaps() {
        Map<String, Object> map = ParamUtil.createMap("a", 1, "b", 2);
        assertThat(map).containsOnly(entry("a", 1), entry("b", 2));
        // An odd argument count is rejected with a message that mentions an even number.
        assertThatThrownBy(() -> ParamUtil.createMap("a")).hasMessageContaining("even number");
        // Keys and values are paired by position, giving the same map as createMap.
        assertThat(ParamUtil.list2Map(Arrays.asList("a", "b"), Arrays.asList(1, 2))).isEqualTo(map);
        // Every key except "a" keeps its place but has its value set to null, as the next
        // assertion shows.
        ParamUtil.clearMapExcludes(map, "a");
        assertThat(map).containsOnly(entry("a", 1), entry("b", null));
    }

    @Test
    void invokerReadsAndWritesFieldsAndAnnotationValues() throws Exception {
        Bean bean = new Bean();
        // Invoker reaches the private field directly by name.
        Invoker.set(bean, "name", "x");
        assertThat(Invoker.get(bean, "name")).isEqualTo("x");
        Invoker invoker = new Invoker(bean);
        invoker.set("name", "y");
        assertThat((String) invoker.get("name")).isEqualTo("y");
        Invoker.setStatic(Bean.class, "shared", "t");
        assertThat((String) Invoker.getStatic(Bean.class, "shared")).isEqualTo("t");
        ParamVerify paramVerify = Bean.class.getDeclaredField("name").getAnnotation(ParamVerify.class);
        assertThat((Integer) Invoker.getAnnotationFieldValue(paramVerify, "min")).isEqualTo(3);
        // An annotation member that does not exist gives null instead of throwing.
        assertThat((Object) Invoker.getAnnotationFieldValue(paramVerify, "none")).isNull();
    }
}
