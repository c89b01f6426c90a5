package xyz.veldalor.verify4j.vo;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 规则校验结果
 */
@Data
@Accessors(chain = true)
public class RuleVO {

    /**
     * 规则CODE
     */
    private Integer code;

    /**
     * 状态
     */
    private Integer status;

    /**
     * 提示信息
     */
    private String message;

    /**
     * 全部违规项
     */
    private List<RuleVO> more;
}
