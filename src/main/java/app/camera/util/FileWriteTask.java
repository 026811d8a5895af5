package app.camera.util;

import android.os.Handler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes data to file on whatever thread runs this task, then reports back through handler. An
 * existing file is replaced, not appended to.
 */
public final class FileWriteTask
  implements Runnable
{
  public final FileWriteCallback callback;
  public final byte[] data;
  public final Handler handler;
  public final File file;
  
  public FileWriteTask(byte[] data, File file, Handler handler, FileWriteCallback callback)
  {
    this.data = data;
    this.file = file;
    this.handler = handler;
    this.callback = callback;
  }
  
  /**
   * Same, reporting to the camera library's file callback.
   */
  public FileWriteTask(byte[] data, File file, Handler handler, com.otaliastudios.cameraview.FileCallback callback)
  {
    this(data, file, handler, (FileWriteCallback) callback::onFileReady);
  }
  
  @Override
  public final void run()
  {
    byte[] bytes = data;
    File target = file;
    // The callback receives null when the old file could not be removed or the write failed
    if ((!target.exists()) || (target.delete()))
    {
      // try-with-resources closes the stream even when write throws. The flush pushes the buffered
      // bytes out before the close.
      try (OutputStream stream = new BufferedOutputStream(new FileOutputStream(target)))
      {
        stream.write(bytes);
        stream.flush();
      }
      catch (IOException e)
      {
        FileHelper.logger.error("writeToFile:", "could not write file.", e);
        target = null;
      }
    }
    else
    {
      target = null;
    }
    final File result = target;
    // The callback is always posted to handler, on success and on failure alike.
    handler.post(new Runnable()
    {
      @Override
      public final void run()
      {
        callback.onFileWritten(result);
      }
    });
  }
}
