package app.fortune;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * A {@link ViewPager.PageTransformer} that keeps incoming pages in place while
 * they fade and shrink, and hides pages that are fully off screen.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

  @Override
  public void transformPage(View view, float position) {

    // Pages more than one width off screen are hidden rather than moved.
    if (position < -1) {
      view.setAlpha(0);

    } else if (position <= 0) {
      view.setAlpha(1);
      view.setTranslationX(0);
      view.setScaleX(1);
      view.setScaleY(1);

    } else if (position <= 1) {
      // Cancels the pager's slide so the page stays put; at position 0.5 on a 400px page it shifts
      // by -200px.
      view.setTranslationX(-position * view.getWidth());
      view.setAlpha(1 - Math.abs(position));
      view.setScaleX(1 - Math.abs(position));
      view.setScaleY(1 - Math.abs(position));

    } else {
      view.setAlpha(0);
    }
  }
}
