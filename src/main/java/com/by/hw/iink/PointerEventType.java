/*
 * Phases of a pointer gesture; PointerEvent starts as CANCEL until set.
 */
package com.by.hw.iink;

public enum PointerEventType {
    DOWN, MOVE, UP, CANCEL
}
