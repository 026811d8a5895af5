package app.camera.util;

import java.io.File;

public interface FileWriteCallback
{
  /**
   * file is the written file, or null when the write failed.
   */
  public abstract void onFileWritten(File file);
}
