package com.galratro.core.utils;

/**
 * Identity checks of the real-name screens.
 */
public class IdentityUtil {

    public static boolean checkIDCard(String idCard) {
        return ValidatorUtil.isIDCard(idCard);
    }
}
