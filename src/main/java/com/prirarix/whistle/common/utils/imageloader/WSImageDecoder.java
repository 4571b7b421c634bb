/*
 * A subclass of the library's decoder that only adds an OutOfMemoryError guard around decode;
 * everything else is inherited.
 */
package com.prirarix.whistle.common.utils.imageloader;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.utils.L;

import java.io.IOException;

/**
 * Decodes images for the image loader; an image too large for the memory left counts as a failed
 * load instead of ending the app.
 */
public class WSImageDecoder extends BaseImageDecoder {

    public WSImageDecoder() {
        // false turns off the base decoder's detailed logging.
        super(false);
    }

    @Override
    public Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException {
        try {
            return super.decode(decodingInfo);
        } catch (OutOfMemoryError e) {
            L.e(e, "Image too large to decode: %s", decodingInfo.getImageKey());
            return null;
        }
    }
}
