/*
 * An is_adults value above -1 means real-name verified and above 0 means adult; the default 0
 * reads as verified but not adult.
 */
package com.galratro.core.common.bean;

import java.io.Serializable;

public class IdentityResult implements Serializable {
    private int is_adults;

    public boolean isRealName() {
        return is_adults > -1;
    }

    public boolean isAdult() {
        return is_adults > 0;
    }
}
