/*
 * Shows a live camera preview with a title, message and sample image taken from the starting
 * intent, and returns a captured photo to the caller. Pressing the floating button takes a
 * picture. The listener writes the picture's bytes to a new JPEG in the app's external pictures
 * folder through a background task. The write callback then sets RESULT_OK with the file's
 * absolute path under "file_path" and finishes. The camera is opened in onResume, closed in
 * onPause and destroyed in onDestroy.
 */
package com.fennotro.profile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.camera.util.CameraListener;
import app.camera.util.DefaultCaptureOptions;
import app.camera.util.FileWriteCallback;
import app.camera.util.FileWriteTask;
import app.camera.util.CameraLogger;

import executor.TaskExecutor;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.fennotro.other_services.EditMember;
import com.fennotro.shreerecharge.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraActivity extends AppCompatActivity {

    public TextView titleView, messageView;
    public CameraView cameraView;
    public FloatingActionButton photoButton;
    public ImageView imageView;
    /**
     * Chooses which class the result intent names; false unless the starting intent carries
     * "isEditMember".
     */
    public Boolean isEditMember = false;

    public static File createImageFile(CameraActivity activity) throws IOException {
        // Names are "IMG_" plus a timestamp to the second, and createTempFile inserts a generated
        // part before ".jpg", so two shots in the same second still get distinct files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp;
        // getExternalFilesDir can return null when storage is unavailable; createTempFile then
        // falls back to the default temporary directory.
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_camera);

        titleView = (TextView) findViewById(R.id.tvTitle);
        messageView = (TextView) findViewById(R.id.tvMessage);
        cameraView = (CameraView) findViewById(R.id.camera);
        photoButton = (FloatingActionButton) findViewById(R.id.photoButton);
        imageView = (ImageView) findViewById(R.id.imageView);

        cameraView.setLifecycleOwner(this);

        Intent intent = getIntent();
        // All three extras must be present for any of them to apply. Otherwise the views keep
        // their layout defaults and isEditMember stays false even if it was supplied.
        if(intent.hasExtra("Title") && intent.hasExtra("Message") && intent.hasExtra("Photo")) {
            String title = intent.getStringExtra("Title");
            String message = intent.getStringExtra("Message");
            // Read as a drawable resource id and shown as a sample picture.
            int photo = intent.getIntExtra("Photo", 0);

            titleView.setText(title);
            messageView.setText(message);
            imageView.setImageResource(photo);

            if(intent.hasExtra("isEditMember")) {
                isEditMember = intent.getBooleanExtra("isEditMember", false);
            }
        }

        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraView.takePicture();
            }
        });

        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onEvent(PictureResult picture) {
                try {
                    File photo = createImageFile(CameraActivity.this);
                    byte[] imageData = picture.getData();
                    CameraLogger logger = DefaultCaptureOptions.logger;
                    FileWriteTask task = new FileWriteTask(imageData, photo, new Handler(), new FileWriteCallback() {
                        @Override
                        public void onFileWritten(File file) {
                            Intent intent;
                            if(isEditMember) {
                                intent = new Intent(CameraActivity.this, EditMember.class);
                            } else {
                                intent = new Intent(CameraActivity.this, ProfileNew.class);
                            }
                            intent.putExtra("file_path", file.getAbsolutePath());
                            // The class set on the intent is not started here. The intent only
                            // carries "file_path" back to whichever screen started this one for a
                            // result.
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                    TaskExecutor.execute(task);
                } catch (Exception e) {
                    // If the file cannot be created, the error is only printed and the screen
                    // stays open, so the button can be pressed again.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Paired with close in onPause so the camera is released whenever this screen is not in
        // the foreground.
        cameraView.open();
    }

    @Override
    public final void onPause() {
        super.onPause();
        cameraView.close();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        cameraView.destroy();
    }
}
