/*
 * Declares the package's custom JPush message permission name as a constant.
 */
package com.dortelio.hubei.shiyan.jiaojing;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.dortelio.hubei.shiyan.jiaojing.permission.JPUSH_MESSAGE";
    }
}
