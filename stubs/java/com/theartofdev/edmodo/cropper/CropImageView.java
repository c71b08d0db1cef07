// Stand-in for the com.theartofdev.edmodo.cropper image cropping library, not served by any registry: the crop option enums.
package com.theartofdev.edmodo.cropper;

/** Holds the crop options the app passes to {@link CropImage#activity}. */
public final class CropImageView {

    /** Shape of the crop window shown over the image; the saved image is its bounding rectangle. */
    public enum CropShape { RECTANGLE, OVAL }

    /** NONE keeps the cropped size; RESIZE_FIT scales it (up or down) to fit the requested size, keeping its ratio. */
    public enum RequestSizeOptions { NONE, RESIZE_FIT }

    private CropImageView() {
    }
}
