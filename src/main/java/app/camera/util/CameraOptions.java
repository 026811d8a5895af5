package app.camera.util;

import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.controls.AudioCodec;
import com.otaliastudios.cameraview.controls.Control;
import com.otaliastudios.cameraview.controls.Engine;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Grid;
import com.otaliastudios.cameraview.controls.Hdr;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.controls.Preview;
import com.otaliastudios.cameraview.controls.VideoCodec;
import com.otaliastudios.cameraview.controls.WhiteBalance;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * Capabilities of one camera. All sets start empty, so a set-backed control is unsupported until
 * its set is filled.
 */
public abstract class CameraOptions
{
  public boolean autoFocusSupported;
  public HashSet supportedAudioModes = new HashSet(4);
  public HashSet supportedEngines = new HashSet(15);
  public HashSet supportedFacings = new HashSet(2);
  public HashSet supportedFlashes = new HashSet(4);
  public HashSet supportedHdrModes = new HashSet(2);
  public HashSet supportedModes = new HashSet(3);
  public HashSet supportedPictureFormats = new HashSet(2);
  public HashSet supportedPreviews = new HashSet(2);
  public HashSet supportedVideoCodecs = new HashSet(5);
  public HashSet supportedWhiteBalances = new HashSet(5);
  public float maxExposure;
  public float maxZoom;
  public float minExposure;
  public float minZoom;
  public boolean zoomSupported;
  public boolean exposureSupported;
  
  /**
   * Dispatch uses the exact runtime class of control, not instanceof. A subclass of a listed
   * control reaches the last branch and reports false. Facing, flash, HDR, white balance and
   * picture format depend on their sets. The other listed controls accept every value of their
   * type.
   */
  public final boolean isSupported(Control control)
  {
    Class<?> controlClass = control.getClass();
    Collection<?> options;
    // Controls without a dedicated set accept every one of their values
    if (controlClass.equals(Audio.class)) {
      options = Arrays.asList(Audio.values());
    } else if (controlClass.equals(Facing.class)) {
      options = Collections.unmodifiableSet(supportedFacings);
    } else if (controlClass.equals(Flash.class)) {
      options = Collections.unmodifiableSet(supportedFlashes);
    } else if (controlClass.equals(Grid.class)) {
      options = Arrays.asList(Grid.values());
    } else if (controlClass.equals(Hdr.class)) {
      options = Collections.unmodifiableSet(supportedHdrModes);
    } else if (controlClass.equals(Mode.class)) {
      options = Arrays.asList(Mode.values());
    } else if (controlClass.equals(VideoCodec.class)) {
      options = Arrays.asList(VideoCodec.values());
    } else if (controlClass.equals(AudioCodec.class)) {
      options = Arrays.asList(AudioCodec.values());
    } else if (controlClass.equals(WhiteBalance.class)) {
      options = Collections.unmodifiableSet(supportedWhiteBalances);
    } else if (controlClass.equals(Engine.class)) {
      options = Arrays.asList(Engine.values());
    } else if (controlClass.equals(Preview.class)) {
      options = Arrays.asList(Preview.values());
    } else if (controlClass.equals(PictureFormat.class)) {
      options = Collections.unmodifiableSet(supportedPictureFormats);
    } else {
      // Any class not listed above is never supported.
      options = Collections.emptyList();
    }
    return options.contains(control);
  }
}
