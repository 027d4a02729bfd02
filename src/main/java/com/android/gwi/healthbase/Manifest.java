/*
 * Holds a push permission name formed by appending this app's package to a fixed Baidu prefix.
 */
package com.android.gwi.healthbase;

public final class Manifest {
	public static final class permission {
		 /**
         * 接收PUSH消息的权限
         */
		
        public static final String healthbase = "baidu.push.permission.WRITE_PUSHINFOPROVIDER."
                + "com.android.gwi.healthbase";
    }
}
