/*
 * Unchecked exception that carries the ImageSharer.UploadError explaining an upload failure, and
 * sets no message of its own.
 */
package net.selvalix.sharing;

public class ImageShareUploadException extends RuntimeException {

    private final ImageSharer.UploadError uploadError;

    public ImageShareUploadException(ImageSharer.UploadError uploadError) {
        this.uploadError = uploadError;
    }
}
