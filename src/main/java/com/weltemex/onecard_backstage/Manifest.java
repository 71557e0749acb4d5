/*
 * Exposes a single permission name as a compile-time constant string.
 */
package com.weltemex.onecard_backstage;

public final class Manifest { 
    public static final class permission {
        public static final String onecard_backstage="getui.permission.GetuiService.com.weltemex.onecard_backstage";
    }
}
