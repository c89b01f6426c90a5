/*
 * Holds shared string constants; EmptyUtil treats both "" and the literal "null" as empty strings.
 */
package xyz.veldalor.verify4j.consts;

/**
 * 常用字段
 */
public class Fields {

    /**
     * 空字符串
     */
    public static final String EMPTY_STRING = "";


    /**
     * 字符串null
     */
    public static final String NULL_STRING = "null";

    /** 空JSON */
    public static final String EMPTY_JSON_STRING = "{}";

    public static final String DESC = "desc";

    public static final String ASC = "asc";

    public static final String TOKEN = "token";

    public static final String THIS_TIME_LOGS = "current_request_logs";

}
