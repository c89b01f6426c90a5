/*
 * Turns a RuleException thrown from any controller into the response body. The exception's RuleVO
 * is logged as a warning together with the request URI, then returned to the client.
 */
package xyz.veldalor.verify4j.advice;

import javax.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

import xyz.veldalor.verify4j.exception.RuleException;
import xyz.veldalor.verify4j.vo.RuleVO;

@Slf4j
@ControllerAdvice
public class VerifyRuleResponseBodyAdvice {

	@ExceptionHandler(RuleException.class)
	@ResponseBody
	public RuleVO ruleExceptionHandle(HttpServletRequest request, RuleException e) {
		RuleVO vo = e.toRuleVO();
		log.warn(request.getRequestURI() + " request param verify warning:" + vo);
		return vo;
	}


}
