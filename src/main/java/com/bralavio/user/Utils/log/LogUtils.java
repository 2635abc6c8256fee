package com.bralavio.user.Utils.log;

/**
 * The name under which part of the code reaches Logger: LogUtils.info(...) and
 * LogUtils.Logger.debug(...) both run Logger's methods.
 */
public class LogUtils extends com.bralavio.user.Utils.log.Logger {

    public static class Logger extends com.bralavio.user.Utils.log.Logger {
    }
}
