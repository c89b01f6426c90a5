/*
 * Starts the example application plus one extra controller and sends HTTP requests through
 * MockMvc, checking the JSON bodies that come back. It covers arguments that pass, with defaults
 * filled and disabled values cleared, and the RuleVO for the first broken rule. It also covers on
 * conditions, a request body with a nested list, and a RuleException thrown by application code,
 * whose log warning is read from captured output.
 */
package xyz.veldalor.verify4j.aspect;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

import xyz.veldalor.verify4j.enums.RuleCodeEnum;
import xyz.veldalor.verify4j.example.Verify4jExampleApplication;
import xyz.veldalor.verify4j.exception.RuleException;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * 示例应用中的方法参数与请求体校验
 */
@SpringBootTest(classes = {Verify4jExampleApplication.class, ParamVerifyAspectTest.OwnController.class})
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class ParamVerifyAspectTest {

    // This endpoint has no ParamVerify, so the aspect never intercepts it; it shows that a
    // RuleException thrown anywhere still becomes a RuleVO body.
    @RestController
    static class OwnController {
        @GetMapping("/own")
        public String own() {
            // PARAM_CUSTOM is expected back as code 40099 with status 400 and this text as the
            // message.
            throw new RuleException(RuleCodeEnum.PARAM_CUSTOM, "out of stock");
        }
    }

    @Autowired
    MockMvc mvc;

    // The query is appended as-is, so callers pass ready key=value pairs joined by ampersands.
    private ResultActions search(String query) throws Exception {
        return mvc.perform(get("/tasks?" + query));
    }

    private ResultActions create(String json) throws Exception {
        return mvc.perform(post("/tasks").contentType(MediaType.APPLICATION_JSON).content(json));
    }

    @Test
    void goodArgumentsReachTheMethodWithDefaultsFilledAndDisabledCleared() throws Exception {
        // Sort and size are omitted and come back as the defaults asc and 10; debug=1 is sent, but
        // disable clears it before the method runs.
        search("keyword=docs&owner=alice&status=DOING&debug=1")
                .andExpect(jsonPath("$.keyword").value("docs"))
                .andExpect(jsonPath("$.sort").value("asc"))
                .andExpect(jsonPath("$.size").value(10))
                .andExpect(jsonPath("$.debug").doesNotExist());
    }

    @Test
    void badArgumentsGiveTheirRuleVO() throws Exception {
        // keyword is absent, so required fails first with code 40001 and status 400.
        search("owner=alice")
                .andExpect(jsonPath("$.code").value(40001))
                .andExpect(jsonPath("$.status").value(400))
                .andExpect(jsonPath("$.message").value("The parameter named 'keyword' can not been null"));
        // "Al" breaks ^[a-z]{3,16}$ on both the capital letter and the length, giving 40002.
        search("keyword=docs&owner=Al").andExpect(jsonPath("$.code").value(40002));
        // "root" passes the regex with four lowercase letters, so the neq rule fires and its own
        // message replaces the default text.
        search("keyword=docs&owner=root").andExpect(jsonPath("$.message").value("tasks of root are private"));
    }

    @Test
    void onReadsTheMapOfAllArguments() throws Exception {
        // status=DONE makes #param['status'] == 'DONE' true, so since becomes required; #param is
        // a map of all arguments keyed by name.
        search("keyword=docs&status=DONE")
                .andExpect(jsonPath("$.message").value("The parameter named 'since' can not been null"));
        search("keyword=docs&status=DONE&since=today").andExpect(jsonPath("$.since").value("today"));
    }

    @Test
    void requestBodyBeanIsVerifiedWithItsNestedList() throws Exception {
        // priority is omitted and gets its default of 3, and the createdBy value that was sent is
        // cleared.
        create("{\"title\":\"docs\",\"createdBy\":\"mallory\"}")
                .andExpect(jsonPath("$.priority").value(3))
                .andExpect(jsonPath("$.createdBy").doesNotExist());
        // A priority of 4 is above 3, so owner becomes required and the custom message is
        // returned.
        create("{\"title\":\"docs\",\"priority\":4}").andExpect(jsonPath("$.message").value("an urgent task needs an owner"));
        // The first subtask title "a" passes, but the blank " " fails notBlank inside the nested
        // Task, giving 40007.
        create("{\"title\":\"docs\",\"subtasks\":[{\"title\":\"a\"},{\"title\":\" \"}]}")
                .andExpect(jsonPath("$.code").value(40007));
    }

    @Test
    void applicationRuleExceptionBecomesRuleVOWithAWarning(CapturedOutput output) throws Exception {
        mvc.perform(get("/own"))
                .andExpect(jsonPath("$.code").value(40099))
                .andExpect(jsonPath("$.status").value(400))
                .andExpect(jsonPath("$.message").value("out of stock"));
        // The logged warning includes the request path.
        assertThat(output).contains("/own request param verify warning");
    }
}
