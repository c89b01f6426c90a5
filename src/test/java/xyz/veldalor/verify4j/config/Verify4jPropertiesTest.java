/*
 * Starts the example application in two nested contexts with different verify4j properties. With
 * fail-fast off, one bad request yields a single 40000 RuleException whose more list holds every
 * violation. With a handler class and a validation class named in the properties, the results show
 * that those subclasses replace the defaults.
 */
package xyz.veldalor.verify4j.config;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

import xyz.veldalor.verify4j.annotation.ParamVerify;
import xyz.veldalor.verify4j.example.Verify4jExampleApplication;
import xyz.veldalor.verify4j.util.verify.ParamValidation;
import xyz.veldalor.verify4j.util.verify.ViolationHandler;

import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * verify4j.* 配置
 */
class Verify4jPropertiesTest {

    /** 总是收集全部违规 */
    public static class CollectingHandler extends ViolationHandler {
        /**
         * The failFast argument is ignored and false is always passed, so violations are collected
         * even without verify4j.fail-fast=false.
         */
        public CollectingHandler(boolean failFast) {
            super(false);
        }
    }

    /** 不校验 regex */
    public static class NoRegexValidation extends ParamValidation {
        public NoRegexValidation(ViolationHandler handler) {
            super(handler);
        }

        /**
         * Left empty so that no regex rule is ever checked.
         */
        @Override
        protected void validateRegex(ParamVerify paramVerify, String name, Object value) {
        }
    }

    /**
     * The two nested classes use different properties and so get separate application contexts.
     */
    @Nested
    @SpringBootTest(classes = Verify4jExampleApplication.class, properties = "verify4j.fail-fast=false")
    @AutoConfigureMockMvc
    class CollectAll {

        @Autowired
        MockMvc mvc;

        @Test
        void oneRuleExceptionListsEveryViolation() throws Exception {
            // Keyword is missing, giving 40001 and 40007; owner=Al breaks the regex, giving 40002;
            // and sort=up is outside asc/desc, giving 40006.
            mvc.perform(get("/tasks?owner=Al&sort=up"))
                    .andExpect(jsonPath("$.code").value(40000))
                    .andExpect(jsonPath("$.status").value(400))
                    .andExpect(jsonPath("$.more[*].code", containsInAnyOrder(40001, 40007, 40002, 40006)));
        }
    }

    @Nested
    @SpringBootTest(classes = Verify4jExampleApplication.class, properties = {
            "verify4j.violation-handler=xyz.veldalor.verify4j.config.Verify4jPropertiesTest$CollectingHandler",
            "verify4j.param-validation=xyz.veldalor.verify4j.config.Verify4jPropertiesTest$NoRegexValidation"})
    @AutoConfigureMockMvc
    class OwnClasses {

        @Autowired
        MockMvc mvc;

        @Test
        void theConfiguredSubclassesAreUsed() throws Exception {
            // The same request loses only 40002, because regex checking is skipped, and it still
            // collects every violation because the handler forces collection.
            mvc.perform(get("/tasks?owner=Al&sort=up"))
                    .andExpect(jsonPath("$.code").value(40000))
                    .andExpect(jsonPath("$.more[*].code", containsInAnyOrder(40001, 40007, 40006)));
        }
    }
}
