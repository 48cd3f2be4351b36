/*
 * Cycles drawable resources through an ImageView, showing each frame for its own duration.
 * getInstance builds a slideshow, addFrames fills the frame list, and start posts a FrameTicker on
 * the Handler. Each tick picks the next frame, decodes it off the main thread with a
 * BitmapLoadTask, and reposts itself after that frame's duration. The ticker ends when stop clears
 * running, when the view is collected or when the view is hidden, and only the first two cases
 * call the gone listener.
 */
package app.reading.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Random;

/**
 * Helper class to switch images in an ImageView (frames).
 * One can specify different frames and durations and pass
 * them to the ImageView.
 */

public class ImageSlideshow {
  private static ImageSlideshow instance;
  private int currentIndex;
  private ArrayList<Frame> frames;
  private Boolean randomOrder;
  private SoftReference<ImageView> viewRef;
  private boolean running;
  private boolean scheduled;
  private Handler handler;
  private Bitmap reusableBitmap;
  private OnViewGoneListener finishListener;
  private OnFrameChangedListener frameListener;


  private ImageSlideshow(ImageView view) {
    init(view);
  }

  /**
   * Each call replaces the static instance with a fresh slideshow bound to the given view, and an
   * earlier started slideshow keeps ticking until its own stop.
   */
  public static ImageSlideshow getInstance(ImageView view) {
    Log.i("aaaaa", "getIntance");
    instance = new ImageSlideshow(view);
    instance.reusableBitmap=null;
    return instance;
  }

  /**
   * Wraps around, so with 3 frames a currentIndex of 2 becomes 0. After init it starts at -1, so
   * the first call shows frame 0. An empty list makes get throw.
   */
  private Frame nextFrame() {
    currentIndex++;
    if (currentIndex >= frames.size())
      currentIndex = 0;
    return frames.get(currentIndex);
  }

  /**
   * currentIndex still advances cyclically, but the shown frame is drawn uniformly from the whole
   * list and may repeat.
   */
  private Frame nextRandomFrame() {
    currentIndex++;
    if (currentIndex >= frames.size())
      currentIndex = 0;
    Random generator = new Random();
    int index = generator.nextInt(frames.size());

    return frames.get(index);
  }

  /**
   * Start image slideshow
   */
  public synchronized void start() {
    // running is set before the check, so a start after stop keeps a still-pending ticker going
    // instead of posting a second one that would double the frame rate.
    running = true;
    if (scheduled)
      return;
    handler.post(new FrameTicker());
  }

  /**
   * Stop image slideshow
   */
  public synchronized void stop() {
    // Only clears the flag, and the pending ticker sees it on its next run and calls the gone
    // listener.
    running = false;
  }

  public Boolean getRandomOrder() {
    // A null flag, the state after init, counts as sequential order.
    return randomOrder == null ? false : randomOrder;
  }

  public void clearFrames() {
    frames.clear();

  }

  public void setRandomOrder(Boolean randomOrder) {
    this.randomOrder = randomOrder;
  }

  public void init(ImageView view) {
    frames = new ArrayList<Frame>();
    Log.i("aaaaa", "init");
    viewRef = new SoftReference<ImageView>(view);
    // The Handler binds to the calling thread's Looper, so tickers run on the thread that called
    // init.
    handler = new Handler();
    if (scheduled)
      stop();
    running = false;
    scheduled = false;
    currentIndex = -1;
  }

  public void addFrames(int[] args, int duration) {
    for (int resId : args) {
      // Every resource in one call shares a duration, and further calls append, so frames with
      // different durations come from separate calls.
      frames.add(new Frame(resId, duration));
    }
    Log.i("aaaaaa", frames.size() + " frame size");
  }

  private class FrameTicker implements Runnable {

    @Override
    public void run() {


      ImageView view = viewRef.get();
      if (!running || view == null) {
        Log.i("aaaaaa", " image show null");
        scheduled = false;
        if (finishListener != null) {
          finishListener.onViewGone();
        }
        return;
      }

      // Nothing is reposted while the view is hidden, and scheduled is cleared so that a later
      // start() posts a new ticker.
      scheduled = view.isShown();
      if (scheduled) {
        Frame frame;
        if (getRandomOrder()) {
          frame = nextRandomFrame();
        } else {
          frame = nextFrame();
        }
        // The next tick is posted right away and does not wait for this decode to finish.
        new BitmapLoadTask(view).execute(frame.getResId());
        handler.postDelayed(this, frame.getDuration());
      }
    }
  }

  private class BitmapLoadTask extends AsyncTask<Integer, Void, Drawable> {
    private ImageView imageView;


    public BitmapLoadTask(ImageView imageView) {
      this.imageView = imageView;
    }

    @Override
    protected Drawable doInBackground(Integer... params) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // inBitmap reuse requires mutable bitmaps. The decoded bitmap goes on screen, so it is not
      // kept as the target of the next decode, which would redraw the shown frame in place.
      options.inMutable = true;
      if (reusableBitmap != null) {
        options.inBitmap = reusableBitmap;
      }
      Bitmap bitmap = BitmapFactory.decodeResource(imageView.getContext().getResources(), params[0], options);
      return new BitmapDrawable(imageView.getContext().getResources(), bitmap);
    }

    @Override
    protected void onPostExecute(final Drawable result) {
      super.onPostExecute(result);
      if (result != null) {
        imageView.setImageDrawable(result);
      }
      if (frameListener != null) {
        // Reports currentIndex as it stands when the decode finishes, which in random order is the
        // cycling counter rather than the shown frame's position.
        frameListener.onFrameChanged(currentIndex);
      }
    }
  }


  private class Frame {
    private int resId;
    private int duration;

    Frame(int resId, int duration) {
      this.resId = resId;
      this.duration = duration;
    }

    public int getDuration() {
      return duration;
    }

    public int getResId() {
      return resId;
    }
  }


  public interface OnViewGoneListener {
    public void onViewGone();
  }


  public interface OnFrameChangedListener {
    public void onFrameChanged(int index);
  }
}
