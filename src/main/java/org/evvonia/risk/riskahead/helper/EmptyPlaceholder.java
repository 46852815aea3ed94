/*
 * Declares an empty package-private class that has no fields or methods.
 */
package org.evvonia.risk.riskahead.helper;

class EmptyPlaceholder {
}
