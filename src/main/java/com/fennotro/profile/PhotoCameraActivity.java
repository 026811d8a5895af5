/*
 * Shows a live camera with a title, message and sample image from the caller, takes one picture
 * and writes its bytes to a new JPEG in the app's external pictures folder. The file's path goes
 * back to the caller as the "file_path" extra with RESULT_OK. Writing runs as a FileWriteTask on
 * TaskExecutor, and the activity finishes only when its FileCallback reports the file ready. The
 * front and back buttons switch the lens and swap which of them is shown. The camera opens in
 * onResume, closes in onPause and is destroyed with the activity.
 */
package com.fennotro.profile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.camera.util.FileWriteTask;
import executor.TaskExecutor;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import app.camera.util.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.FileCallback;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.fennotro.other_services.EditMember;
import com.fennotro.shreerecharge.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import app.util.InputUtils;

public class PhotoCameraActivity extends AppCompatActivity {

    public TextView titleView, messageView;
    public CameraView cameraView;
    public FloatingActionButton captureButton, frontButton, backButton;
    public ImageView photoImageView;

    /**
     * Chooses the class set on the result intent; it is read from the extras only when Title,
     * Message and Photo are all present.
     */
    public Boolean isEditMember = false;

    /**
     * The name is IMG_ plus a yyyyMMdd_HHmmss timestamp, and createTempFile adds random characters
     * before ".jpg", so two shots in the same second still get distinct files. If
     * getExternalFilesDir returns null, createTempFile falls back to the system temporary
     * directory. An IOException propagates to the caller.
     */
    public static File createImageFile(PhotoCameraActivity photoCameraActivity) throws IOException {
        // Create an image file name
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fileName = InputUtils.concat("IMG_", timeStamp);
        File storageDir = photoCameraActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File photo = File.createTempFile(fileName, ".jpg", storageDir);
        return photo;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_photo_camera);

        titleView = findViewById(R.id.tvTitle);
        messageView = findViewById(R.id.tvMessage);
        cameraView = findViewById(R.id.camera);
        captureButton = findViewById(R.id.photoButton);
        photoImageView = findViewById(R.id.imageView);

        frontButton = findViewById(R.id.frontButton);
        backButton = findViewById(R.id.backButton);

        cameraView.setLifecycleOwner(this);

        Intent intent = getIntent();
        // All three extras are needed; if any is missing, the layout's own text and image stay and
        // isEditMember is not read even when passed.
        if (intent.hasExtra("Title") && intent.hasExtra("Message") && intent.hasExtra("Photo")) {
            String title = intent.getStringExtra("Title");
            String message = intent.getStringExtra("Message");
            // Photo is a drawable resource id, defaulting to 0 when absent.
            int photo = intent.getIntExtra("Photo", 0);

            titleView.setText(title);
            messageView.setText(message);
            photoImageView.setImageResource(photo);
            if(intent.hasExtra("isEditMember")) {
                isEditMember = intent.getBooleanExtra("isEditMember", false);
            }
        }

        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraView.takePicture();
            }
        });

        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(PictureResult event) {
                // A failure to create or schedule the file is printed, and the activity stays open
                // with no result set.
                try {
                    File photo = createImageFile(PhotoCameraActivity.this);

                    FileCallback callback = new FileCallback() {
                        @Override
                        public void onFileReady(File file) {
                            Intent intent;

                            if(isEditMember) {
                                intent = new Intent(PhotoCameraActivity.this, EditMember.class);
                            } else {
                                intent = new Intent(PhotoCameraActivity.this, ProfileNew.class);
                            }
                            intent.putExtra("file_path", file.getAbsolutePath());
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    };

                    // new Handler() binds to the looper of the thread running this listener; the
                    // task gets the picture bytes, the target file and the callback to report
                    // back.
                    FileWriteTask task = new FileWriteTask(event.getData(), photo, new Handler(), callback);
                    TaskExecutor.execute(task);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        frontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the button for the other lens stays visible, so each tap switches facing
                // and swaps the buttons.
                frontButton.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);

                cameraView.setFacing(Facing.FRONT);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frontButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);

                cameraView.setFacing(Facing.BACK);
            }
        });
    }

    @Override
    public final void onPause() {
        super.onPause();
        cameraView.close();
    }

    @Override
    public final void onResume() {
        super.onResume();
        cameraView.open();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        cameraView.destroy();
    }
}
