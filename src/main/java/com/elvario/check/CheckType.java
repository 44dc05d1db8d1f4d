/*
 * Categories a check belongs to, given to each Check when it is built.
 */
package com.elvario.check;

public enum CheckType {
    COMBAT,
    OTHER
}
