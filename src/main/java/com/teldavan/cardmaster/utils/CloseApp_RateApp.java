/*
 * A full-screen activity that shows either a close-app confirmation or a five-star rating panel,
 * chosen by the integer extra "close_app" read in onCreate. The same mode value first picks which
 * panel is visible and then picks which listeners are attached, so both helper calls get the same
 * value and run after setContentView has inflated the views they look up. The rating panel reads
 * the stored rating from NetworkUtils to light the stars, saves a new rating on click, and sends
 * low and high ratings to different ThemeUtils actions.
 */
package com.teldavan.cardmaster.utils;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teldavan.cardmaster.R;

public class CloseApp_RateApp extends AppCompatActivity {

    /**
     * Both panels live in the same layout and are assigned in showCloseOrRateLayout; only one is
     * made visible at a time.
     */
    LinearLayout closeAppLayout, rateAppLayout;
    int closeAppMode; // 0 shows the close dialog, any other value the rate dialog


    /**
     * Back just closes this screen, so in rating mode it leaves without saving any rating.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_app__rate_app);
        ThemeUtils.setStatusBarColor(this, R.color.colorPrimary);
        // Any exception during setup, such as a view id missing from the layout, is only printed;
        // the screen stays open with whatever was set up before the failure.
        try {
            // A missing extra falls back to 0, so launching without it shows the close dialog.
            closeAppMode = getIntent().getIntExtra("close_app", 0);

            showCloseOrRateLayout(closeAppMode);
            setupCloseOrRateListeners(closeAppMode);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Mode 0 shows the close panel and hides the rating panel; every other value does the reverse.
     */
    private void showCloseOrRateLayout(int mode) {
        closeAppLayout = (LinearLayout) findViewById(R.id.lnDialogCloseApp);
        rateAppLayout = (LinearLayout) findViewById(R.id.lnDialogRateApp);

        if (mode == 0) {
            rateAppLayout.setVisibility(View.GONE);
            closeAppLayout.setVisibility(View.VISIBLE);
        } else {
            closeAppLayout.setVisibility(View.GONE);
            rateAppLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * mode is final so the anonymous click listeners can capture it; in close mode only the two
     * close buttons get listeners and in any other mode only the five stars do, so the hidden
     * panel's views stay unwired.
     */
    private void setupCloseOrRateListeners(final int mode) {
        if (mode == 0) {
            Button btnYesCloseApp = (Button) findViewById(R.id.btYesCloseApp);
            Button btnNoCloseApp = (Button) findViewById(R.id.btNoCloseApp);

            btnYesCloseApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity finishes this activity and every activity below it in the
                    // current task that shares its affinity, closing the app's screens rather than
                    // only this dialog.
                    android.support.v4.app.ActivityCompat.finishAffinity(CloseApp_RateApp.this);
                }
            });

            btnNoCloseApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining finishes only this screen and leaves the rest of the task as it
                    // was.
                    finish();
                }
            });
        } else {


            // No click handler below changes these images, so the stars keep showing the rating
            // that was stored when the screen opened.
            final ImageView imgStar1Rate = (ImageView) findViewById(R.id.imgStar1Rate);
            final ImageView imgStar2Rate = (ImageView) findViewById(R.id.imgStar2Rate);
            final ImageView imgStar3Rate = (ImageView) findViewById(R.id.imgStar3Rate);
            final ImageView imgStar4Rate = (ImageView) findViewById(R.id.imgStar4Rate);
            final ImageView imgStar5Rate = (ImageView) findViewById(R.id.imgStar5Rate);

            // The stored rating lights that many stars from the left, e.g. a stored 3 selects
            // stars 1 to 3 and unselects 4 and 5; a value outside 0 to 5 matches no branch and
            // leaves the layout's own images. getRating is called again for each comparison rather
            // than read once.
            if (NetworkUtils.getRating(this) == 0) {
                imgStar1Rate.setImageResource(com.teldavan.cardmaster.R.drawable.ic_star_un_selected);
                imgStar2Rate.setImageResource(com.teldavan.cardmaster.R.drawable.ic_star_un_selected);
                imgStar3Rate.setImageResource(com.teldavan.cardmaster.R.drawable.ic_star_un_selected);
                imgStar4Rate.setImageResource(com.teldavan.cardmaster.R.drawable.ic_star_un_selected);
                imgStar5Rate.setImageResource(com.teldavan.cardmaster.R.drawable.ic_star_un_selected);
            } else if (NetworkUtils.getRating(this) == 1) {
                imgStar1Rate.setImageResource(com.teldavan.cardmaster.R.drawable.ic_star_selected);
                imgStar2Rate.setImageResource(com.teldavan.cardmaster.R.drawable.ic_star_un_selected);
                imgStar3Rate.setImageResource(com.teldavan.cardmaster.R.drawable.ic_star_un_selected);
                imgStar4Rate.setImageResource(com.teldavan.cardmaster.R.drawable.ic_star_un_selected);
                imgStar5Rate.setImageResource(com.teldavan.cardmaster.R.drawable.ic_star_un_selected);
            } else if (NetworkUtils.getRating(this) == 2) {
                imgStar1Rate.setImageResource(com.teldavan.cardmaster.R.drawable.ic_star_selected);
                imgStar2Rate.setImageResource(com.teldavan.cardmaster.R.drawable.ic_star_selected);
                imgStar3Rate.setImageResource(com.teldavan.cardmaster.R.drawable.ic_star_un_selected);
                imgStar4Rate.setImageResource(com.teldavan.cardmaster.R.drawable.ic_star_un_selected);
                imgStar5Rate.setImageResource(com.teldavan.cardmaster.R.drawable.ic_star_un_selected);
            } else if (NetworkUtils.getRating(this) == 3) {
                imgStar1Rate.setImageResource(com.teldavan.cardmaster.R.drawable.ic_star_selected);
                imgStar2Rate.setImageResource(com.teldavan.cardmaster.R.drawable.ic_star_selected);
                imgStar3Rate.setImageResource(com.teldavan.cardmaster.R.drawable.ic_star_selected);
                imgStar4Rate.setImageResource(com.teldavan.cardmaster.R.drawable.ic_star_un_selected);
                imgStar5Rate.setImageResource(com.teldavan.cardmaster.R.drawable.ic_star_un_selected);
            } else if (NetworkUtils.getRating(this) == 4) {
                imgStar1Rate.setImageResource(com.teldavan.cardmaster.R.drawable.ic_star_selected);
                imgStar2Rate.setImageResource(com.teldavan.cardmaster.R.drawable.ic_star_selected);
                imgStar3Rate.setImageResource(com.teldavan.cardmaster.R.drawable.ic_star_selected);
                imgStar4Rate.setImageResource(com.teldavan.cardmaster.R.drawable.ic_star_selected);
                imgStar5Rate.setImageResource(com.teldavan.cardmaster.R.drawable.ic_star_un_selected);
            } else if (NetworkUtils.getRating(this) == 5) {
                imgStar1Rate.setImageResource(com.teldavan.cardmaster.R.drawable.ic_star_selected);
                imgStar2Rate.setImageResource(com.teldavan.cardmaster.R.drawable.ic_star_selected);
                imgStar3Rate.setImageResource(com.teldavan.cardmaster.R.drawable.ic_star_selected);
                imgStar4Rate.setImageResource(com.teldavan.cardmaster.R.drawable.ic_star_selected);
                imgStar5Rate.setImageResource(com.teldavan.cardmaster.R.drawable.ic_star_selected);
            }

            // Each star saves its own count, 1 to 5. Stars 1-3 call handleLowRating and stars 4-5
            // open the store page for this package. After that, mode 1 calls finishAffinity and
            // mode 2 finishes. Any other nonzero mode keeps the screen open, so further clicks
            // overwrite the saved rating.
            imgStar1Rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The rating is saved before the follow-up action and before any mode check
                    // closes the screen, so it is stored in every mode.
                    NetworkUtils.saveRating(CloseApp_RateApp.this, 1);
                    ThemeUtils.handleLowRating(CloseApp_RateApp.this);

                    if (mode == 1) {
                        android.support.v4.app.ActivityCompat.finishAffinity(CloseApp_RateApp.this);
                    } else if (mode == 2) {
                        finish();
                    }
                }
            });

            imgStar2Rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NetworkUtils.saveRating(CloseApp_RateApp.this, 2);
                    ThemeUtils.handleLowRating(CloseApp_RateApp.this);
                    if (mode == 1) {
                        android.support.v4.app.ActivityCompat.finishAffinity(CloseApp_RateApp.this);
                    } else if (mode == 2) {
                        finish();
                    }
                }
            });

            imgStar3Rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NetworkUtils.saveRating(CloseApp_RateApp.this, 3);
                    ThemeUtils.handleLowRating(CloseApp_RateApp.this);
                    if (mode == 1) {
                        android.support.v4.app.ActivityCompat.finishAffinity(CloseApp_RateApp.this);
                    } else if (mode == 2) {
                        finish();
                    }
                }
            });

            imgStar4Rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NetworkUtils.saveRating(CloseApp_RateApp.this, 4);
                    // Ratings of 4 and 5 call openStorePage with the running app's package name in
                    // place of handleLowRating; the mode check afterwards works the same as for
                    // low ratings.
                    ThemeUtils.openStorePage(CloseApp_RateApp.this, getPackageName());
                    if (mode == 1) {
                        android.support.v4.app.ActivityCompat.finishAffinity(CloseApp_RateApp.this);
                    } else if (mode == 2) {
                        finish();
                    }
                }
            });

            imgStar5Rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NetworkUtils.saveRating(CloseApp_RateApp.this, 5);
                    ThemeUtils.openStorePage(CloseApp_RateApp.this, getPackageName());
                    if (mode == 1) {
                        android.support.v4.app.ActivityCompat.finishAffinity(CloseApp_RateApp.this);
                    } else if (mode == 2) {
                        finish();
                    }
                }
            });
        }
    }
}
