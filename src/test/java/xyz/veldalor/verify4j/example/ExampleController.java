/*
 * Example endpoints used by the tests. The search method puts rules on each request parameter and
 * echoes the values after verification, and create returns the Task body it was given. Responses
 * therefore show filled defaults and cleared values.
 */
package xyz.veldalor.verify4j.example;

import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

import xyz.veldalor.verify4j.annotation.MultiVerify;
import xyz.veldalor.verify4j.annotation.ParamVerify;
import xyz.veldalor.verify4j.util.ParamUtil;

/**
 * 示例接口
 */
@RestController
public class ExampleController {

    /**
     * Status values are checked against these constant names, so DOING passes.
     */
    public enum Status { TODO, DOING, DONE }

    /**
     * The method-level ParamVerify is what the aspect's pointcut matches; the parameter
     * annotations hold the rules.
     */
    @GetMapping("/tasks")
    @ParamVerify
    public Map<String, Object> search(@ParamVerify(required = true, notBlank = true) String keyword,
                                      @MultiVerify(more = {@ParamVerify(regex = "^[a-z]{3,16}$"),
                                              @ParamVerify(neq = "root", message = "tasks of root are private")}) String owner,
                                      @ParamVerify(enumType = Status.class) String status,
                                      @ParamVerify(on = "#param['status'] == 'DONE'", required = true) String since,
                                      @ParamVerify(in = {"asc", "desc"}, defaultValue = "asc") String sort,
                                      @ParamVerify(defaultValue = "10", max = 50) Integer size,
                                      @ParamVerify(disable = true) String debug) {
        // createMap takes alternating keys and values, so the argument count must stay even.
        return ParamUtil.createMap("keyword", keyword, "owner", owner, "status", status, "since", since,
                "sort", sort, "size", size, "debug", debug);
    }

    @PostMapping("/tasks")
    @ParamVerify
    public Task create(@RequestBody Task task) {
        // The task is returned as-is, so its fields show what verification changed.
        return task;
    }
}
