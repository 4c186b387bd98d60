// Stand-in for com.ablanco.imageprovider.ImageProvider, which no registry serves.
// getImage(source) { bitmap -> } adds a headless fragment (ImageProvider.ResultFragment) to the
// activity; it starts the gallery (ACTION_PICK on MediaStore images) or the camera (ACTION_IMAGE_CAPTURE)
// for a result, decodes what comes back (the picked uri, or the camera's "data" extra) and hands
// the Bitmap to the callback on the main thread: null when cancelled or unreadable. No manifest
// entry is needed.
package com.ablanco.imageprovider;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.InputStream;

public class ImageProvider {

    /** Receives the picture, or null. A Kotlin lambda `{ bitmap -> ... }` converts to it. */
    public interface Callback {
        void onImage(Bitmap bitmap);
    }

    private static final String TAG = "com.ablanco.imageprovider.ResultFragment";

    private final Activity activity;

    public ImageProvider(Activity activity) {
        this.activity = activity;
    }

    public void getImage(ImageSource source, Callback callback) {
        FragmentManager fm = activity.getFragmentManager();
        ResultFragment fragment = new ResultFragment();
        Bundle args = new Bundle();
        args.putString(ResultFragment.ARG_SOURCE, source.name());
        fragment.setArguments(args);
        fragment.callback = callback;
        fm.beginTransaction().add(fragment, TAG + System.identityHashCode(fragment)).commitNow();
    }

    /** The headless fragment that starts the picker and receives its result. */
    public static class ResultFragment extends Fragment {
        static final String ARG_SOURCE = "source";
        private static final int REQUEST_CODE = 0x1b0;

        Callback callback;

        public ResultFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            if (savedInstanceState != null) {
                return;
            }
            Intent intent;
            if (ImageSource.valueOf(getArguments().getString(ARG_SOURCE)) == ImageSource.CAMERA) {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            } else {
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
            startActivityForResult(intent, REQUEST_CODE);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            Bitmap bitmap = null;
            if (resultCode == Activity.RESULT_OK && data != null) {
                bitmap = decode(data);
            }
            Activity host = getActivity();
            if (host != null) {
                host.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (callback != null) {
                callback.onImage(bitmap);
            }
        }

        private Bitmap decode(Intent data) {
            Uri uri = data.getData();
            if (uri != null) {
                try (InputStream in = getActivity().getContentResolver().openInputStream(uri)) {
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            Bundle extras = data.getExtras();
            Object thumbnail = extras != null ? extras.get("data") : null;
            return thumbnail instanceof Bitmap ? (Bitmap) thumbnail : null;
        }
    }
}
