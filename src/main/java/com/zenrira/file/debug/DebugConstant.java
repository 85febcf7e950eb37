/*
 * Holds one compile-time boolean flag, DEBUG, which is set to true.
 */
package com.zenrira.file.debug;

/**
 * Des:调试使用常量
 */
@SuppressWarnings("javadoc")
public class DebugConstant {

    public static final boolean DEBUG = true;

}
