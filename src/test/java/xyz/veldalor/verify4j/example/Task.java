/*
 * Request body bean for the example create endpoint, with rules on each field, an owner that is
 * required only under a condition, and a nested list of Tasks.
 */
package xyz.veldalor.verify4j.example;

import java.util.List;

import lombok.Data;

import xyz.veldalor.verify4j.annotation.ParamVerify;

/**
 * 示例请求体
 */
@Data
@ParamVerify
public class Task {

    @ParamVerify(required = true, notBlank = true, max = 32)
    private String title;

    @ParamVerify(defaultValue = "3", min = 1, max = 5)
    private Integer priority;

    /**
     * #param is this Task, so owner is required only when priority is above 3.
     */
    @ParamVerify(on = "#param.priority > 3", required = true, message = "an urgent task needs an owner")
    private String owner;

    @ParamVerify(disable = true)
    private String createdBy;

    /**
     * Each subtask is itself a Task carrying the class-level ParamVerify, so its fields are
     * verified too.
     */
    @ParamVerify(on = "#param.subtasks != null", max = 10)
    private List<Task> subtasks;
}
