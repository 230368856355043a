/*
 * Declares an empty final class with no fields or methods.
 */
package com.sellarel.input;

public final class InputConstants {
}
