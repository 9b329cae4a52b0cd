/*
 * Defines log levels numbered from ERROR at 1 to DEBUG at 5, exposed both through the public value
 * field and through getValue.
 */
package com.drarilio.adasIntegration.data;

public class KyLog {
    public static enum LogLevel {
        ERROR(1),
        INIT(2),
        WARN(3),
        INFO(4),
        DEBUG(5);
        public int value;


        private LogLevel(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
