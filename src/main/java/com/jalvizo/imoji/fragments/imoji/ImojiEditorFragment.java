/*
 * Hosts a two-step image editor for an image that comes either from a web result or from a local
 * URI. Picasso loads the image into the editor view, the user crops it in state CROP, then erases
 * and trims it in state TRIM, and the output bitmap is handed to a tagging fragment. The string
 * field state drives the toolbar title and the bottom-bar buttons through setState, and every
 * click listener branches on it. The onEventMainThread handlers receive erase, trim and
 * trim-failure events and keep the undo and cut buttons enabled only while there is something to
 * undo or cut. onFragmentReady relies on the views injected in onCreateView and on the arguments
 * read in onCreate.
 */
package com.jalvizo.imoji.fragments.imoji;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.jalvizo.imoji.Constants;
import com.jalvizo.imoji.ImojiApplication;
import com.jalvizo.imoji.camera.CameraUtils;
import com.jalvizo.imoji.events.Events.Editor.OnEraseEvent;
import com.jalvizo.imoji.events.Events.Editor.OnEraseUndoEvent;
import com.jalvizo.imoji.events.Events.Editor.OnTrimEvent;
import com.jalvizo.imoji.events.Events.Editor.OnTrimFailedEvent;
import com.jalvizo.imoji.events.Events.Editor.OnTrimUndoEvent;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.BaseFragment;
import com.jalvizo.imoji.models.WebImage;
import com.jalvizo.imoji.util.BitmapUtils;
import com.jalvizo.imoji.util.MediaUtils;
import com.jalvizo.imoji.util.ToolbarUtils;
import com.jalvizo.imoji.util.Utils;
import com.jalvizo.imoji.view.editor.ImojiEditorView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.IOException;

public class ImojiEditorFragment extends BaseFragment {
  /**
   * Selects the extra Picasso transform in onFragmentReady; only FLIP_90 changes anything, and
   * only for URI images.
   */
  public enum Transformation {NONE, FLIP_90};

  public static final String TAG = ImojiEditorFragment.class.getSimpleName();

  final static String logTag = ImojiEditorFragment.class.getSimpleName();

  @InjectView(R.id.imoji_editor) ImojiEditorView editorView;
  @InjectView(R.id.action_bar) Toolbar toolbar;
  @InjectView(R.id.bottom_bar) View bottomBar;
  /**
   * Set only when built from a web image; its presence picks the web load path and the back
   * behaviour.
   */
  WebImage webImage;
  /**
   * Set only for URI-built instances and read only when webImage is null.
   */
  private Uri imageUri;
  Transformation transformation;
  /**
   * Holds "CROP" or "TRIM" and is changed through setState, so the toolbar and buttons match it.
   */
  public String state;
  private ImageButton leftButton;
  private ImageButton centerButton;
  private ImageButton rightButton;
  /**
   * Counts erases not yet undone since entering TRIM; setState("TRIM") resets it, and it decides
   * when undo and cut are available.
   */
  private int eraseCount;

  /**
   * Only the web image is stored, so for these instances transformation reads back as null.
   */
  public static ImojiEditorFragment newInstance(final WebImage webImage) {
    final ImojiEditorFragment fragment = new ImojiEditorFragment();
    final Bundle args = new Bundle();
    args.putSerializable("WEB_IMAGE_BUNDLE_ARG_KEY", webImage);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Same as the two-argument form with no transform.
   */
  public static ImojiEditorFragment newInstance(final Uri imageUri) {
    return newInstance(imageUri, Transformation.NONE);
  }

  public static ImojiEditorFragment newInstance(final Uri imageUri, Transformation transformation) {
    final ImojiEditorFragment fragment = new ImojiEditorFragment();
    final Bundle args = new Bundle();
    args.putParcelable("IMAGE_URI_BUNDLE_ARG_KEY", imageUri);
    args.putSerializable("TRANSFORMATION_BUNDLE_ARG_KEY", transformation);
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Only one of the two keys is present, depending on which factory built the fragment.
    if (getArguments().containsKey("WEB_IMAGE_BUNDLE_ARG_KEY"))
      webImage = (WebImage) getArguments().getSerializable("WEB_IMAGE_BUNDLE_ARG_KEY");
    if (getArguments().containsKey("IMAGE_URI_BUNDLE_ARG_KEY"))
      imageUri = (Uri) getArguments().getParcelable("IMAGE_URI_BUNDLE_ARG_KEY");

    state = "CROP";
    eraseCount = 0;
    // The image is reloaded uncropped after recreation, so the editor always starts in CROP.
    // This is null for web images, because that factory stores no transformation. Null never
    // equals FLIP_90.
    transformation = (Transformation) getArguments().getSerializable("TRANSFORMATION_BUNDLE_ARG_KEY");
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_imoji_editor, container, false);
    ButterKnife.inject(this, view);
    return view;
  }

  @Override protected void onFragmentReady() {
    super.onFragmentReady();

    toolbar.inflateMenu(R.menu.editor_menu);
    toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
      @Override public boolean onMenuItemClick(MenuItem menuItem) {
        return false;
      }
    });
    toolbar.setNavigationIcon(R.drawable.create_imoji_back);
    toolbar.setNavigationOnClickListener(backClickListener);

    // Left is undo and right is cut; both are hidden in CROP, where only the center button acts.
    leftButton = ButterKnife.findById(bottomBar, R.id.bt_action_left);
    leftButton.setOnClickListener(bottomBarClickListener);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      leftButton.setBackgroundResource(R.drawable.create_undo);
    } else {
      leftButton.setBackgroundResource(R.drawable.create_undo);
    }

    centerButton = ButterKnife.findById(bottomBar, R.id.bt_action_center);
    centerButton.setOnClickListener(bottomBarClickListener);
    // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      centerButton.setBackground(Utils.createCircleButtonDrawable());
    } else {
      centerButton.setBackgroundDrawable(Utils.createCircleButtonDrawable());
    }

    rightButton = ButterKnife.findById(bottomBar, R.id.bt_action_right);
    rightButton.setOnClickListener(bottomBarClickListener);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      rightButton.setBackgroundResource(R.drawable.create_scissors);
    } else {
      rightButton.setBackgroundResource(R.drawable.create_scissors);
    }

    // Hidden first; setState below makes it visible again and picks the buttons for the current
    // state.
    bottomBar.setVisibility(View.INVISIBLE);
    setState(state);

    if (webImage != null) {
      // The full image's width and height are passed along with the side limits, and the returned
      // pair is the size Picasso resizes to.
      int[] sizeDimensions = BitmapUtils.resizeDimensions(
          Integer.valueOf(webImage.fullImage.width),
          Integer.valueOf(webImage.fullImage.height),
          Constants.shorterSide,
          Constants.longerSide, true);
      int width = sizeDimensions[0];
      int height = sizeDimensions[1];
      RequestCreator requestCreator = Picasso.with(getActivity()).load(webImage.fullImage.url)
          .resize(width, height);
      if (transformation == Transformation.FLIP_90) {
        // web images are loaded without the flip transformation
      }
      requestCreator.into(editorView);
    } else {
      // Defaults give a portrait box; they stay in use when EXIF cannot be read.
      int width = Constants.shorterSide;
      int height = Constants.longerSide;
      int exifDegree = 0;
      try {
        final String imagePath = MediaUtils.getFilePath(getActivity(), imageUri);
        // Without a file path EXIF cannot be read, so a Crouton alert is shown and nothing is
        // loaded into the editor.
        if (imagePath == null) {
          Crouton.makeText(getActivity(), getString(R.string.cant_open_photo),
              new Style.Builder(Style.ALERT).setHeight(
                  Utils.getDimenPixelSize(R.dimen.dim_56dp)).build()
          ).show();
          return;
        }
        final ExifInterface exif = new ExifInterface(imagePath);
        exifDegree = CameraUtils.exifToDegrees(
            exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
        Log.d(logTag, "exif rotation degrees: " + exifDegree);
        // A 90 or 270 degree tag means the stored pixels are sideways, so the box is swapped to
        // longerSide wide by shorterSide tall.
        if (exifDegree == 90 || exifDegree == 270) {
          width = Constants.longerSide;
          height = Constants.shorterSide;
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
      // centerInside scales the image to fit entirely inside width by height while keeping its
      // aspect ratio.
      RequestCreator requestCreator =
          Picasso.with(getActivity()).load(imageUri).resize(width, height).centerInside();
      final int actionBarHeight = Utils.getStatusBarHeight(getActivity());
      if (transformation == Transformation.FLIP_90) {
        requestCreator.transform(new com.squareup.picasso.Transformation() {

          @Override public Bitmap transform(Bitmap bitmap) {
            final Matrix matrix = new Matrix();
            // A scale of -1 on x mirrors the bitmap left to right.
            matrix.preScale(-1, 1);
            final Bitmap flippedBitmap =
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                    false);
            // When the fragment is detached no status bar height can be read, so the input is
            // returned untouched, which Picasso accepts.
            if (getActivity() != null) {
              // Drops status-bar-height rows from the top: with a 720x1280 bitmap and a 48 px
              // status bar, rows 48 to 1279 of the mirrored image are drawn at scale 1 into a
              // 720x1232 bitmap.
              final Bitmap scaledTransformedBitmap =
                  Bitmap.createBitmap(flippedBitmap.getWidth(),
                      flippedBitmap.getHeight() - Utils.getStatusBarHeight(getActivity()),
                      Bitmap.Config.ARGB_8888);
              final Canvas canvas = new Canvas(scaledTransformedBitmap);
              canvas.drawBitmap(flippedBitmap, new Rect(0, Utils.getStatusBarHeight(getActivity()),
                      flippedBitmap.getWidth(), flippedBitmap.getHeight()),
                  new Rect(0, 0, scaledTransformedBitmap.getWidth(),
                      scaledTransformedBitmap.getHeight()), null
              );
              // Picasso requires the input to be recycled when a different bitmap is returned, and
              // the intermediate flipped bitmap is no longer needed either.
              bitmap.recycle();
              flippedBitmap.recycle();
              return scaledTransformedBitmap;
            } else {
              return bitmap;
            }
          }

          // Picasso adds this key to its cache key, so flipped results are cached apart from plain
          // ones.
          @Override public String key() {
            return "flip-90";
          }
        });
      } else if (exifDegree != 0 && imageUri.getPath().contains("document")) {
        // handle the rotation from exif
        final int rotationDegrees = exifDegree;
        // EXIF rotation is applied here only when no flip is requested and the URI path contains
        // "document". For example, rotating by 90 turns a 1280x720 sideways bitmap into 720x1280.
        requestCreator.transform(new com.squareup.picasso.Transformation() {

          @Override public Bitmap transform(Bitmap bitmap) {
            final Matrix matrix = new Matrix();
            matrix.postRotate(rotationDegrees);
            final Bitmap rotatedBitmap =
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                    false);
            bitmap.recycle();
            return rotatedBitmap;
          }

          @Override public String key() {
            return "post-rotate";
          }
        });
      }
      requestCreator.into(editorView);
    }
  }

  /**
   * Hides the host's support action bar because this screen shows its own Toolbar; the host must
   * be an ActionBarActivity or the cast fails.
   */
  @Override public void onActivityCreated(Bundle state) {
    super.onActivityCreated(state);
    final ActionBarActivity actionBarActivity = ((ActionBarActivity) getActivity());
    actionBarActivity.getSupportActionBar().hide();
  }

  @Override public void onResume() {
    super.onResume();

    ImojiApplication.getInstance().getAnalytics().trackScreen(TAG);
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    // The CROP or TRIM state is saved with the instance.
    outState.putString("STATE_BUNDLE_ARG_KEY", state);
    super.onSaveInstanceState(outState);
  }

  /**
   * Clears the injected views through the generated injector once the layout is gone.
   */
  @Override public void onDestroyView() {
    super.onDestroyView();
    ButterKnife.reset(this);
  }

  @Override protected String getLogTag() {
    return logTag;
  }

  /**
   * Updates the toolbar title and bottom bar for the given state, then records it; any other
   * string throws before state changes.
   */
  private void setState(String newState) {
    if ("CROP".equals(newState)) {
      ToolbarUtils.setCustomTitle(getActivity(), toolbar, getString(R.string.adjust), Gravity.CENTER);

      bottomBar.setVisibility(View.VISIBLE);

      // hide left and right
      rightButton.setVisibility(View.GONE);
      leftButton.setVisibility(View.GONE);
      centerButton.setVisibility(View.VISIBLE);
    } else if ("TRIM".equals(newState)) {
      ToolbarUtils.setCustomTitle(getActivity(), toolbar, getString(R.string.trace), Gravity.CENTER);
      // Each entry to TRIM starts with nothing to undo or cut, so both side buttons show disabled
      // until an erase event arrives.
      eraseCount = 0;
      // The center button keeps the visibility set in CROP, so it stays shown for the next step.
      bottomBar.setVisibility(View.VISIBLE);
      leftButton.setVisibility(View.VISIBLE);
      leftButton.setEnabled(false);
      rightButton.setVisibility(View.VISIBLE);
      rightButton.setEnabled(false);
    } else {
      throw new IllegalStateException("Unrecognized state: " + newState);
    }
    state = newState;
  }

  /**
   * In CROP, back leaves the editor: a web image pops the back stack, and a URI image finishes the
   * activity with RESULT_CANCELED. In TRIM it turns the eraser off, calls undo on the editor and
   * returns to CROP.
   */
  private View.OnClickListener backClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      if ("CROP".equals(state)) {
        Log.d(logTag, "popbackstack in crop state");
        if (webImage != null) {
          getFragmentManager().popBackStack();
        } else {
          getActivity().setResult(Activity.RESULT_CANCELED);
          getActivity().finish();
        }
      } else if ("TRIM".equals(state)) {
        editorView.disableEraser();
        editorView.undo();
        setState("CROP");
      }
    }
  };

  private View.OnClickListener topBarClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      Log.d(logTag, "onclick top bar");
      switch (v.getId()) {
        case R.id.bt_action_left: {
          if ("CROP".equals(state)) {
            getFragmentManager().popBackStack();
          } else if ("TRIM".equals(state)) {
            editorView.disableEraser();
            editorView.undo();
            setState("CROP");
          }
          break;
        }
        default: {

        }
      }
    }
  };

  /**
   * Each button acts only in the states checked below; clicks in other states do nothing.
   */
  private View.OnClickListener bottomBarClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      Log.d(logTag, "onclick bottom bar");
      switch (v.getId()) {
        case R.id.bt_action_left: {
          if ("TRIM".equals(state)) {
            Log.d(logTag, "undo erase");
            editorView.undo();
          }
          break;
        }
        case R.id.bt_action_right: {
          if ("TRIM".equals(state)) {
            editorView.trimImage();
            Log.d(logTag, "cut");
          }
          break;
        }
        case R.id.bt_action_center: {
          if ("CROP".equals(state)) {
            // cropImage reports success; on false the fragment stays in CROP with the eraser off.
            if (editorView.cropImage()) {
              editorView.enableEraser();
              setState("TRIM");
            }
          } else if ("TRIM".equals(state)) {
            Log.d(logTag, "go to tagging");
            // webImage is null for URI images and is passed on as is.
            TagImojiFragment fragment =
                TagImojiFragment.newInstance(editorView.getOutputBitmap(), webImage);
            // The tagging fragment is added over the editor instead of replacing it, and it goes
            // on the back stack so that back returns to this TRIM screen.
            FragmentTransaction transaction =
                getFragmentManager().beginTransaction()
                    .addToBackStack(null)
                    .add(R.id.container, fragment, TagImojiFragment.TAG);
            commitTransaction(transaction);
          }
          break;
        }
        default: {

        }
      }
    }
  };

  /**
   * Each erase makes undo and cut available.
   */
  public void onEventMainThread(OnEraseEvent eraseEvent) {
    eraseCount += 1;
    leftButton.setEnabled(true);
    rightButton.setEnabled(true);
  }

  /**
   * With two erases the count is 2; one undo leaves 1 and keeps cut enabled, and a second undo
   * reaches 0 and disables both buttons.
   */
  public void onEventMainThread(OnEraseUndoEvent eraseUndoEvent) {
    eraseCount -= 1;
    if (eraseCount == 0) {
      leftButton.setEnabled(false);
      rightButton.setEnabled(false);
    } else {
      rightButton.setEnabled(true);
    }
  }

  /**
   * A completed trim leaves nothing new to cut until it is undone.
   */
  public void onEventMainThread(OnTrimEvent trimEvent) {
    rightButton.setEnabled(false);
  }

  public void onEventMainThread(OnTrimUndoEvent trimUndoEvent) {
    rightButton.setEnabled(true);
  }

  /**
   * isAdded guards against a detached fragment, where getActivity would return null.
   */
  public void onEventMainThread(OnTrimFailedEvent trimFailedEvent) {
    if (isAdded())
      Toast.makeText(getActivity(), getActivity().getString(R.string.trim_failed), Toast.LENGTH_SHORT).show();
  }
}
