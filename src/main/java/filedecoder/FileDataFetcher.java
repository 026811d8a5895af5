/*
 * Wraps a non-null File as a Glide Resource that hands back the same file. A fixed size of 1 is
 * reported, and recycling releases nothing.
 */
package filedecoder;

import com.bumptech.glide.load.engine.Resource;

import java.io.File;
import java.util.Objects;

public final class FileDataFetcher implements Resource {

    public final Object data;

    public FileDataFetcher(File file) {
        Objects.requireNonNull(file, "Argument must not be null");
        this.data = file;
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    public final Class getResourceClass() {
        // Reports the runtime class of the wrapped object, which the constructor makes a File.
        return this.data.getClass();
    }

    @Override
    public final void recycle() {
    }

    @Override
    public final Object get() {
        return this.data;
    }
}
