package filedecoder;

import com.bumptech.glide.load.engine.Resource;

import java.io.File;

import decode.DataDecoder;
import decode.DecodeOptions;

public final class FileModelLoader implements DataDecoder {

    @Override
    public final Resource decode(Object obj, int width, int height, DecodeOptions options) {
        File file = (File) obj;
        return new FileDataFetcher(file);
    }

    @Override
    public final boolean handles(Object obj, DecodeOptions options) {
        File file = (File) obj;
        return true;
    }
}
