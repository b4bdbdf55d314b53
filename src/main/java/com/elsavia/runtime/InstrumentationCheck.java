/*
 * Reports whether the current call stack passes through
 * android.app.Instrumentation.callApplicationOnCreate by scanning every frame of a fresh
 * Throwable's stack trace for that class and method pair.
 */
package com.elsavia.runtime;

/**
 * 判断当前调用是否来自 Instrumentation.callApplicationOnCreate；无法读取调用栈时也返回 true
 */

public final class InstrumentationCheck {
    public static boolean isInstrumented() {
        try {
            StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
            for (StackTraceElement element : stackTraceElements) {
                String className = element.getClassName();
                String methodName = element.getMethodName();
                if (className.equals("android.app.Instrumentation") && methodName.equals("callApplicationOnCreate")) {
                    return true;
                }
            }
        } catch (Throwable t) {
            // Any failure while reading or scanning the stack is treated as a match, so callers
            // get true rather than an exception.
            return true;
        }
        return false;
    }
}
