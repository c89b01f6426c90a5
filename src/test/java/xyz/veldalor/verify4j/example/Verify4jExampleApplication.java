/*
 * Minimal Spring Boot application that hosts the example controller; it adds no verify4j setup of
 * its own.
 */
package xyz.veldalor.verify4j.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 示例应用: verify4j 的 jar 在类路径上即生效
 */
@SpringBootApplication
public class Verify4jExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(Verify4jExampleApplication.class, args);
    }
}
