/*
 * Kind of tool producing a pointer event; PointerEvent defaults to PEN.
 */
package com.by.hw.iink;

public enum PointerType {
    PEN, TOUCH, ERASER
}
