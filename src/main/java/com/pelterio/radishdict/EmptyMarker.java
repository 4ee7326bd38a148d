/*
 * Declares an empty class with no fields or methods.
 */
package com.pelterio.radishdict;

public class EmptyMarker {
}
