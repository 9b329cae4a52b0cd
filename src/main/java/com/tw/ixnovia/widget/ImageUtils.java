package com.tw.ixnovia.widget;

/**
 * Declares a public class with no fields or methods.
 */
public class ImageUtils {
}
