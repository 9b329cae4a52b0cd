package com.tw.ixnovia.util;

/**
 * 读取 /sys/class 节点的整数值, 与 Utils.getSysClassNode 同一实现。
 */
public class SysClassNode {
    public static int getIntSysClassNode(String dir) {
        return Utils.getSysClassNode(dir);
    }
}
