/*
 * Shows four horoscope tabs above animated decorations and starts a tarot spread for the chosen
 * tab. A tab click animates a touch-locked SeekBar to that tab's position and calls selectTab.
 * selectTab restyles the old and new tab titles, shows only the matching layout and stores
 * selectedTab. The draw button reads selectedTab to pick the reading-type extra sent to
 * TarotSpreadDeck. The rotation, pulse and lightning animations start in onCreateView and are
 * stopped in onDestroy.
 */
package app.fortune

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import app.reading.ResourceIds
import app.reading.model.ImageSlideshow
import app.reading.model.TarotHelper
import com.teldavan.cardmaster.R
import com.teldavan.cardmaster.activity.TarotSpreadDeck
import com.teldavan.cardmaster.utils.ThemeUtils
import com.teldavan.cardmaster.view.FontTextView

class HoroscopeFragment : Fragment() {
        /**
         * tabTexts and tabLayouts are parallel lists filled in the same order in onCreateView, so
         * index i names the same tab in both and in selectedTab.
         */
        private var tabTexts: ArrayList<FontTextView> = ArrayList<FontTextView>()
        private var tabLayouts: ArrayList<LinearLayout> = ArrayList<LinearLayout>()
        lateinit var sphere : ImageView
        lateinit var magicField1: ImageView
        lateinit var magicField2: ImageView
        private var viewCache: HashMap<Any, Any>? = null
        private var screenWidth: Int = 0
        lateinit var frameAnimationController: ImageSlideshow
        /**
         * True until the first selectTab call, which has no previously selected tab to shrink and
         * recolour.
         */
        private var isFirstSelection = true
        /**
         * Delay passed to ImageSlideshow.addFrames together with the lightning frames.
         */
        private val frameDelay = 100
        /**
         * Readable from outside but changed only by selectTab; the draw button's click handler
         * switches on it.
         */
        var selectedTab: Int = 0
            private set
        /**
         * Seven frames, played in the listed order because setRandomOrder(false) is applied before
         * start.
         */
        private val lightningFrames = intArrayOf(
            R.drawable.appear_lightning1,
            R.drawable.appear_lightning2,
            R.drawable.appear_lightning3,
            R.drawable.appear_lightning4,
            R.drawable.appear_lightning5,
            R.drawable.appear_lightning6,
            R.drawable.appear_lightning7
        )
        private lateinit var seekBar: SeekBar

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
            val rootView = layoutInflater.inflate(R.layout.fragment_horoscope, viewGroup, false)

            // Screen width in pixels sizes the frame image to a full-width square and the draw
            // button to a half-width square; for example, 1080 gives 1080×1080 and 540×540.
            val displayMetrics = DisplayMetrics();
            val display = activity!!.windowManager.defaultDisplay;
            display.getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;

            this.seekBar = rootView.findViewById<SeekBar>(ResourceIds.mySeekBar)
            tabLayouts = ArrayList<LinearLayout>()
            tabTexts = ArrayList<FontTextView>()
            tabLayouts.add(rootView.findViewById<LinearLayout>(ResourceIds.ll_daily))
            tabLayouts.add(rootView.findViewById<LinearLayout>(ResourceIds.ll_monthly))
            tabLayouts.add(rootView.findViewById<LinearLayout>(ResourceIds.ll_birthday))
            tabLayouts.add(rootView.findViewById<LinearLayout>(ResourceIds.ll_thisyear))
            tabTexts.add(rootView.findViewById<FontTextView>(ResourceIds.tab1))
            tabTexts.add(rootView.findViewById<FontTextView>(ResourceIds.tab2))
            tabTexts.add(rootView.findViewById<FontTextView>(ResourceIds.tab3))
            tabTexts.add(rootView.findViewById<FontTextView>(ResourceIds.tab4))

            setViewSize(rootView.findViewById(ResourceIds.frame_imageview), screenWidth)

            magicField1 = rootView.findViewById<ImageView>(ResourceIds.magicfield1)
            magicField2 = rootView.findViewById<ImageView>(ResourceIds.magicfield2)
            sphere = rootView.findViewById<ImageView>(ResourceIds.sphere)
            rootView.findViewById<TextView>(ResourceIds.myDate).text = ThemeUtils.formatDate(System.currentTimeMillis(), "dd/MM/yyyy")
            rootView.findViewById<TextView>(ResourceIds.myMayDay).text = ThemeUtils.formatDate(System.currentTimeMillis(), "EEEE")

            magicField2.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.rotate_magicfieldin))
            magicField1.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.rotate_magicfieldout))
            sphere.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.sphere_beat))

            setViewSize(rootView.findViewById(ResourceIds.btndraw), screenWidth / 2)

            // Maps the selected tab to the extra: tab 0 sends 102, tab 1 sends 101, tab 2 sends
            // 104, and any other value sends 103.
            rootView.findViewById<ImageView>(ResourceIds.btndraw).setOnClickListener {
                when (selectedTab) {
                    0 -> {
                        startActivity(Intent(activity, TarotSpreadDeck::class.java).putExtra(TarotHelper.EXTRA_READING_TYPE, 102))
                    }
                    1 -> {
                        startActivity(Intent(activity, TarotSpreadDeck::class.java).putExtra(TarotHelper.EXTRA_READING_TYPE, 101))
                    }
                    2 -> {
                        startActivity(Intent(activity, TarotSpreadDeck::class.java).putExtra(TarotHelper.EXTRA_READING_TYPE, 104))
                    }
                    else -> {
                        startActivity(Intent(activity, TarotSpreadDeck::class.java).putExtra(TarotHelper.EXTRA_READING_TYPE, 103))
                    }
                }
            }
            // With every touch consumed, only animateSeekBar can change the progress. The bar
            // works purely as a tab indicator.
            seekBar.setOnTouchListener(TouchConsumer)
            // Moves the indicator from its current progress to 12 and selects tab 0, so the screen
            // opens on the first tab.
            animateSeekBar(seekBar.progress, 12, 300)
            selectTab(0)
            val size: Int = tabTexts.size
            // Each listener captures its own index i. Positions are 12, 37, 62 and 88, and the
            // animation starts from the current progress, so switching from tab 0 to tab 3 runs
            // 12→88 over 300 ms.
            for (i in 0 until size) {
                tabTexts[i].setOnClickListener {
                    val progress = seekBar.progress
                    when (i) {
                        0 -> {
                            animateSeekBar(progress, 12, 300)
                        }
                        1 -> {
                            animateSeekBar(progress, 37, 300)
                        }
                        2 -> {
                            animateSeekBar(progress, 62, 300)
                        }
                        3 -> {
                            animateSeekBar(progress, 88, 300)
                        }
                    }
                    selectTab(i)
                }
            }
            // The frames are cleared before the seven lightning frames and their delay are added.
            // The order is set to sequential, and then playback starts.
            this.frameAnimationController = ImageSlideshow.getInstance(rootView.findViewById<ImageView>(ResourceIds.lightning_random))
            this.frameAnimationController.clearFrames()
            this.frameAnimationController.addFrames(this.lightningFrames, this.frameDelay)
            this.frameAnimationController.setRandomOrder(false)
            this.frameAnimationController.start()
            return rootView
        }

    /**
     * Overwrites width and height on the view's existing layoutParams in place. It runs before the
     * first layout pass, so no requestLayout call follows. A null view throws through !!.
     */
    private fun setViewSize(view: View?, size: Int) {
        view!!.layoutParams.width = size
        view.layoutParams.height = size
    }

    /**
     * Relies on onCreateView having set the lateinit slideshow and image views. It stops the
     * lightning frames and cancels the three view animations.
     */
    override fun onDestroy() {
        super.onDestroy()
        this.frameAnimationController.stop()
        sphere.clearAnimation()
        magicField1.clearAnimation()
        magicField2.clearAnimation()
    }

    /**
     * The previous tab title returns to scale 1 and blueaaa_50, and the new one grows to 1.4 and
     * blueaaa over 300 ms. If index equals selectedTab, the later animate() call on the same
     * properties takes over, so the tab ends enlarged.
     */
    private fun selectTab(index: Int) {
        if (!isFirstSelection) {
            tabTexts.get(this.selectedTab).animate().scaleX(1F).scaleY(1F).setDuration(300).start()
            // ContextCompat.getColor is used from API 23 upward; older versions fall back to
            // Resources.getColor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tabTexts.get(selectedTab).setTextColor(ContextCompat.getColor(context!!, R.color.blueaaa_50))
            } else {
                tabTexts.get(selectedTab).setTextColor(resources.getColor(R.color.blueaaa_50))
            }
        }
        isFirstSelection = false
        tabTexts.get(index).animate().scaleX(1.4F).scaleY(1.4F).setDuration(300).start()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tabTexts.get(index).setTextColor(ContextCompat.getColor(context!!, R.color.blueaaa))
        } else {
            tabTexts.get(index).setTextColor(resources.getColor(R.color.blueaaa))
        }
        // Every tab layout is hidden before the chosen one is shown, so exactly one layout is
        // visible afterwards.
        hideTabs(tabLayouts)
        tabLayouts.get(index).setVisibility(View.VISIBLE)
        selectedTab = index
    }

    private fun animateSeekBar(start: Int, end: Int, duration: Long) {
        // ObjectAnimator drives the seek bar's "progress" property through its setter with
        // ease-in/ease-out timing. Calls overlap if a new tab is tapped before the previous 300 ms
        // run ends.
        val animator = ObjectAnimator.ofInt(seekBar, "progress", start, end)
        animator.duration = duration
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.start()
        seekBar.clearAnimation()
    }

    private fun hideTabs(tabLayouts: ArrayList<LinearLayout>) {
        val size = tabLayouts.size
        // GONE rather than INVISIBLE, so hidden tab layouts take no space in the parent.
        for (i in 0 until size) {
            tabLayouts.get(i).setVisibility(View.GONE)
        }
    }

    // Consumes every touch so the seek bar can only be moved by code
    private object TouchConsumer : View.OnTouchListener {
        /**
         * Returning true marks each event as handled, so the SeekBar's own touch handling never
         * runs.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            return true
        }
    }

    /**
     * The view cache is cleared when the view goes away, while the fragment itself may remain.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }
}
