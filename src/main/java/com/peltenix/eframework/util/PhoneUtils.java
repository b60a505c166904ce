/*
 * Checks that a password holds at least one digit and one letter, and only ASCII letters and
 * digits.
 */
package com.peltenix.eframework.util;

/**
 * 手机号与密码校验
 */
public class PhoneUtils {

    /**
     * 密码必须是数字和字母组合
     */
    public static boolean isValidPassword(String password) {
        return password != null && password.matches("^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]+$");
    }
}
