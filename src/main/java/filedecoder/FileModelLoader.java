/*
 * Glide decoder that claims every input and turns a File model into a FileDataFetcher resource,
 * ignoring the requested width, height and options.
 */
package filedecoder;

import com.bumptech.glide.load.engine.Resource;

import java.io.File;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.Options;

public final class FileModelLoader implements ResourceDecoder {

    @Override
    public final Resource decode(Object obj, int width, int height, Options options) {
        // The cast throws ClassCastException for any model that is not a File.
        File file = (File) obj;
        return new FileDataFetcher(file);
    }

    @Override
    public final boolean handles(Object obj, Options options) {
        File file = (File) obj;
        return true;
    }
}
