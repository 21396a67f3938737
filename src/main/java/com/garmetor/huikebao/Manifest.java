/*
 * Holds one custom permission name as a compile-time string constant.
 */
package com.garmetor.huikebao;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.brirenix.bxs.permission.JPUSH_MESSAGE";
    }
}
