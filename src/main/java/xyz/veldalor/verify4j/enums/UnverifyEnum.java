package xyz.veldalor.verify4j.enums;

/**
 * 可预留可不填的枚举类型
 */
public enum UnverifyEnum {

}
