/*
 * Stand-in for the material dialogs library (not served under these names): which button of a
 * dialog was pressed.
 */
package com.afollestad.materialdialogs;

public enum b {
    POSITIVE
}
