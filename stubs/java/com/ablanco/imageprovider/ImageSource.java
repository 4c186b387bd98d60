// Stand-in for com.ablanco.imageprovider.ImageSource, which no registry serves: where
// ImageProvider.getImage takes the picture from.
package com.ablanco.imageprovider;

public enum ImageSource {
    CAMERA,
    GALLERY
}
