/*
 * Unchecked exception with no message, signalling that a bitmap was already recycled.
 */
package net.selvalix.sharing;

public class BitmapWasAlreadyRecycledException extends RuntimeException {

    public BitmapWasAlreadyRecycledException() {
        super();
    }
}
