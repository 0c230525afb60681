/*
 * Runs the essay photo tab, which shows either a live camera preview or a chosen photo, and
 * uploads that photo with a progress overlay. The host FazerRedacao activity holds the shared
 * state: `photo` is a local file and `photoURL` is a photo already saved remotely. A local file
 * takes precedence and is decoded to screen size; otherwise the URL is loaded with Picasso.
 * Deleting clears both and brings back the preview. `setUserVisibleHint` starts the camera preview
 * when the tab is shown and releases the camera when it is hidden. `saveRedacaoRequest` registers
 * this fragment as the upload's ProgressListener, and its callbacks post a single reused Runnable
 * to the main thread.
 */
package br.com.raltator.notamil.view.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import br.com.raltator.notamil.R;
import br.com.raltator.notamil.interfaces.ProgressListener;
import br.com.raltator.notamil.rest.handler.SaveRedacaoRequestHandler;
import br.com.raltator.notamil.rest.model.CreateRedacaoRequestVO;
import br.com.raltator.notamil.view.activity.FazerRedacao;

import com.orhanobut.logger.Logger;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

import util.NativeCameraFragment;
import util.Utils;

public class FotografarFragment extends Fragment implements ProgressListener {

    /**
     * Tag given to the NativeCameraFragment when it is placed in `R.id.camera_container`.
     */
    private static final String tag = "TAG";
    private FragmentManager fm;
    private FragmentTransaction ft;
    /**
     * Non-null only between `showCameraPreview` and `removeCameraPreview`; `removeCameraPreview`
     * treats null as meaning no camera is open.
     */
    private NativeCameraFragment camera;
    private ImageView captureTarget;
    private CircleButton deleteButton;
    private RelativeLayout progressLayout;
    /**
     * One Runnable is shared by every progress post; it is created in `onCreateView`, so the
     * progress callbacks need the view to exist first.
     */
    private UIProgressUpdater progressUpdater;
    /**
     * Kept so that `saveRedacaoRequest` can refuse to start a second upload while this one reports
     * a pending request.
     */
    SaveRedacaoRequestHandler handler;
    Callback myCallback;

    public FotografarFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_fotografar, container, false);

        //Setup layout progress bar items:
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.loadProgressLayout);
        ProgressWheel progressBar = (ProgressWheel) rootView.findViewById(R.id.temas_progress_bar);
        TextView progressLabel = (TextView) rootView.findViewById(R.id.temas_progress_label);

        //Setup delete button
        deleteButton = (CircleButton) rootView.findViewById(R.id.button_excluded_capture);

        //Setup captured image target
        captureTarget = (ImageView) rootView.findViewById(R.id.captured_image);

        //Add event to delete button
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a local photo the user must confirm the delete. Otherwise the image and
                // button are hidden and the preview starts straight away, and `photoURL` is left
                // as it is on this path.
                File photo = ((FazerRedacao)getActivity()).photo;
                if(photo != null) {
                    confirmDeletePhoto();

                }else{
                    deleteButton.setVisibility(View.GONE);
                    captureTarget.setVisibility(View.GONE);
                    showCameraPreview();
                }

            }
        });


        //Setup UI progress updater:
        this.progressUpdater = new UIProgressUpdater();
        // Hands the overlay views to the updater so that `run()` can update them later from the
        // main looper.
        this.progressUpdater.progressBar = progressBar;
        this.progressUpdater.progressLabel = progressLabel;
        this.progressUpdater.progressLayout = progressLayout;

        //Show delete/save photo container
        File photo = ((FazerRedacao)getActivity()).photo;
        // The local file wins over `photoURL`; the URL is loaded only when no file has been taken,
        // and only once the image view exists.
        if(photo != null) {
            showPhoto(photo);
        }else{
            FazerRedacao active = ((FazerRedacao)getActivity());
            if(active.photoURL != null && captureTarget != null) {
                showSavedPhoto(active.photoURL);
            }
        }

        return rootView;
    }

    /**
     * On OK, both activity fields are cleared so that later `setUserVisibleHint` calls fall
     * through to the camera preview rather than reloading the old photo.
     */
    public void confirmDeletePhoto(){
        AlertDialog.Builder deleteDialogBuilder =
                new AlertDialog.Builder(getActivity());
        deleteDialogBuilder.setTitle("Excluir Foto");
        deleteDialogBuilder.setMessage(Html.fromHtml("Deseja excluir a foto tirada?"));
        deleteDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        captureTarget.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.GONE);
                        ((FazerRedacao)getActivity()).photo = null;
                        ((FazerRedacao)getActivity()).photoURL = null;
                        showCameraPreview();
                    }
                }
        );
        deleteDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                // User clicked cancel so dismiss dialog
                dialog.dismiss();
            }
        });
        deleteDialogBuilder.create();
        deleteDialogBuilder.show();
    }

    //============================================================================================================
    // --- Progress bar management:
    //============================================================================================================

    @Override
    public void onStartup() {
        // Shows the whole overlay: layout, label and wheel. A new upload reports progress again.
        this.progressUpdater.setComplete(false);
        // Clearing `complete` first lets the updater posts of a new upload change the wheel and
        // label again after an earlier `onComplete`.
        this.progressUpdater.progressLayout.setVisibility(View.VISIBLE);
        this.progressUpdater.progressLabel.setVisibility(View.VISIBLE);
        this.progressUpdater.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgress(long current, long total) {
        // Converts bytes sent into a percentage, for example 512 of 2048 gives 25.0. Float
        // division does not throw, so a total of 0 gives NaN or Infinity instead of an exception.
        float progress = (((float) current / (float) total)) * 100.0f;
        Logger.d("%d, %d, %.2f", current, total, progress);

        this.progressUpdater.setProgress(progress);

        // Posting to the main looper means the views are touched on the UI thread, whichever
        // thread calls `onProgress`.
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(this.progressUpdater);
    }

    @Override
    public void onComplete() {
        // `complete` is set before posting, so this posted run, and any progress post still
        // queued, leave the views alone.
        this.progressUpdater.setComplete(true);
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(this.progressUpdater);

        // These hide calls run directly on the thread that called `onComplete`, not through the
        // posted Runnable.
        this.progressUpdater.progressLayout.setVisibility(View.GONE);
        this.progressUpdater.progressLabel.setVisibility(View.GONE);
        this.progressUpdater.progressBar.setVisibility(View.GONE);
    }

    /**
     * Runnable that copies the last stored percentage onto the wheel and label; `progress` is in
     * the range 0 to 100.
     */
    private class UIProgressUpdater implements Runnable {
        public ProgressWheel progressBar;
        public TextView progressLabel;
        public RelativeLayout progressLayout;
        float progress = 0.0f;
        private boolean complete = false;

        @Override
        public void run() {
            if(!complete) {
                if (this.progressBar != null) {
                    // The wheel takes a fraction, so 25.0 becomes 0.25.
                    this.progressBar.setProgress(this.progress / 100);
                }
                if (this.progressLabel != null) {
                    // `Math.round` gives whole percents, for example 24.6 shows "Enviando\nimagem:
                    // 25%".
                    this.progressLabel.setText("Enviando\nimagem: " + String.valueOf(Math.round(this.progress)) + "%");
                }
            }
        }

        public void setProgress(float progress) {
            this.progress = progress;
        }

        public void setComplete(boolean complete) {
            this.complete = complete;
        }
    }

    /**
     * Screen size in pixels, used as the target size when decoding a local photo.
     */
    private DisplayMetrics getActivityMetrics(){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics;
    }

    //============================================================================================================
    // --- Show selected photo or camera preview:
    //============================================================================================================
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before `onCreateView`, which is why `captureTarget` is checked for
        // null before the saved photo is loaded.
        Logger.d("setUserVisibleHint:" + Boolean.toString(isVisibleToUser) + camera);
        //If returning to tab, check if file already taken:
        if(isVisibleToUser) {


            FazerRedacao active = ((FazerRedacao)getActivity());
            // When a local photo exists, the image already on screen stays and no preview is
            // started.
            if(active.photo == null) {
                if(active.photoURL != null){
                    if(captureTarget != null) {
                        showSavedPhoto(active.photoURL);
                    }
                }else{
                    showCameraPreview();
                }
            }
        }else{
            //Release active camera before switching tab:
            removeCameraPreview();

            //Check if there is a cached photo:
            FazerRedacao active = ((FazerRedacao)getActivity());
            // The activity can be null here when the hint arrives while the fragment is detached.
            if(active != null && active.photoURL != null){
                showSavedPhoto(active.photoURL);
            }
        }
    }

    /**
     * The loading overlay stays visible until Picasso reports back. The delete button appears only
     * after a successful load, and on error an alert is shown while the image view stays visible.
     */
    public void showSavedPhoto(String photoURL){
        progressLayout.setVisibility(View.VISIBLE);
        captureTarget.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);

        myCallback = new Callback() {
            @Override
            public void onSuccess() {
                progressLayout.setVisibility(View.GONE);
                captureTarget.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                progressLayout.setVisibility(View.GONE);
                Utils.showAlert(getActivity(),
                        getString(R.string.dialog_title_error), getString(R.string.download_error));
            }
        };
        // `fit()` scales to the measured size of the image view, and `centerInside` keeps the
        // whole photo visible inside it.
        Picasso.with(getActivity())
                .load(photoURL)
                .fit()
                .centerInside()
                .into(captureTarget,myCallback);
    }

    /**
     * A file that does not exist changes nothing on screen.
     */
    private void showPhoto(File photo){

        if(photo.exists()){

            //Compress image by resizing to screen dimensions:
            DisplayMetrics metrics = getActivityMetrics();
            // The screen's pixel width and height are passed as the requested size for decoding.
            Bitmap myBitmap = Utils.decodeSampledBitmapFromFile(photo, metrics.widthPixels, metrics.heightPixels);

            captureTarget.setImageBitmap(myBitmap);
            captureTarget.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The path is stored on the activity first so that later tab switches and the delete button
     * see the new photo.
     */
    public void onPictureTaken(File path) {
        //Show save/delete overlay options:
        ((FazerRedacao)getActivity()).photo = path;
        this.showPhoto(path);
    }

    //============================================================================================================
    // --- Camera fragment:
    //============================================================================================================


    private void removeCameraPreview(){
        // The camera is released before its fragment is hidden. The fragment is only hidden, and
        // `showCameraPreview` later replaces it in the container with a new instance.
        if(camera != null){
            camera.releaseCameraAndPreview();
            fm = getActivity().getSupportFragmentManager();
            fm.beginTransaction()
                    .hide(camera)
                    .commit();

            camera = null;
        }
    }

    private void showCameraPreview(){
        fm = getActivity().getSupportFragmentManager();
        ft = fm.beginTransaction();
        // A fresh NativeCameraFragment is created on every call, and `replace` swaps out whatever
        // the container held.
        camera = new NativeCameraFragment();
        ft.replace(R.id.camera_container, camera, tag);
        ft.commit();
    }

    public void saveRedacaoRequest(File photo, int idModalidadeTema) {
        // A new upload starts only when none has run yet or the last one has no pending request;
        // otherwise the call does nothing.
        if(handler == null || handler.hasPendingRequest() == false) {
            CreateRedacaoRequestVO reqParams = SaveRedacaoRequestHandler.getSavePayload(getActivity(),
                    "",
                    "",
                    idModalidadeTema,
                    SaveRedacaoRequestHandler.TIPO_IMAGEM);
            // This fragment is passed as the ProgressListener, so `onStartup`, `onProgress` and
            // `onComplete` drive the overlay for this upload.
            this.handler = (SaveRedacaoRequestHandler)SaveRedacaoRequestHandler.get((AppCompatActivity)getActivity(),reqParams, photo, this, false).go();
        }
    }
}
