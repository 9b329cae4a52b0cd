/*
 * Stand-in for com.quamedex.WarnType, the warning kinds of the vendor's high-version ADAS engine
 * (see com.quamedex.Adas).
 */
package com.quamedex;

public enum WarnType {
    LDW_L,
    LDW_R,
    FCW,
    STOP_GO,
    PED,
    VIR_BUMPER
}
