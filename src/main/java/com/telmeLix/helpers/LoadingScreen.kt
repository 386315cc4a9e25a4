/*
 * Shows a loading screen whose progress bar fills on a background thread up to a cap, then either
 * shows a start interstitial ad or hides the screen. If the ad unit id string is empty, the cap
 * drops to 10 and no ad is requested. The ad listener sets a volatile flag that the thread polls,
 * both to take larger steps and to choose how loading ends. Loading ends by hiding the view and
 * calling onHide on the registered listener, either directly or when the ad is closed.
 */
package com.telmeLix.helpers

import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.ProgressBar
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.telmeLix.R
import java.util.Random

class LoadingScreen(private val mContext: Context, private val loadingScreen: View) {
    private lateinit var mInterstitialAd: InterstitialAd
    @Volatile private var progressBarValue = 0
    private var random = Random()
    @Volatile private var isInterstitialLoaded = false
    private var PROGRESS_BAR_MAX_VALUE = 90
    private var loadingScreenInterface: LoadingScreenInterface? = null

    init {
        // With no ad unit, a cap of 10 at about one step per 100 ms gives roughly one second of
        // loading.
        if (mContext.getString(R.string.adMob_app_start).isEmpty())
            PROGRESS_BAR_MAX_VALUE = 10
        animateProgressBar()
        if (mContext.getString(R.string.adMob_app_start).isNotEmpty())
            loadInterstitialAndSetListeners()
    }

    fun setLoadingScreenInterface(listener: LoadingScreenInterface?) {
        loadingScreenInterface = listener
    }

    private fun animateProgressBar() {
        var incrementBy: Int = 1
        // Handler() binds to the looper of the constructing thread, which receives every view
        // update and the final show or hide.
        val taskHandler = Handler()
        val progressThread = Thread(Runnable {
            // The value only grows inside posted runnables, so several posts can queue before the
            // loop sees the cap, and progress may overshoot it, for example 89 plus a step of 10
            // gives 99.
            while (progressBarValue < PROGRESS_BAR_MAX_VALUE) {
                taskHandler.post(Runnable {
                    progressBarValue += incrementBy
                    val progressBar = loadingScreen.findViewById<ProgressBar>(R.id.progress)
                    progressBar.progress = progressBarValue
                    // Once the interstitial is ready, advance in random larger steps
                    if (isInterstitialLoaded)
                        incrementBy = random.nextInt(10) + 1
                })
                try {
                    Thread.sleep(100)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
            // The flag is read once here, so an ad that loads after the cap is reached is not
            // shown.
            if (isInterstitialLoaded) {
                taskHandler.post(Runnable {
                    mInterstitialAd.show()
                })
                isInterstitialLoaded = false
            } else {
                taskHandler.post(Runnable {
                    loadingScreen.visibility = View.INVISIBLE
                    if (loadingScreenInterface != null)
                        loadingScreenInterface!!.onHide()
                })
            }

        })
        progressThread.start()
    }

    private fun loadInterstitialAndSetListeners() {
        mInterstitialAd = InterstitialAd(mContext)
        mInterstitialAd.adUnitId = mContext.getString(R.string.adMob_app_start)
        val adRequest = AdRequest.Builder().build()
        mInterstitialAd.loadAd(adRequest)
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
                isInterstitialLoaded = true
            }

            override fun onAdFailedToLoad(errorCode: Int) {
            }

            override fun onAdOpened() {
            }

            // Clicking or leaving the app only hides the view; onHide comes solely from
            // onAdClosed.
            override fun onAdClicked() {
                loadingScreen.visibility = View.INVISIBLE
            }

            override fun onAdLeftApplication() {
                loadingScreen.visibility = View.INVISIBLE
            }

            override fun onAdClosed() {
                loadingScreen.visibility = View.INVISIBLE
                if (loadingScreenInterface != null)
                    loadingScreenInterface!!.onHide()
            }
        }
    }

    fun stopAndHideLoading() {
        loadingScreen.visibility = View.INVISIBLE
        isInterstitialLoaded = false
        // Raising the value to the cap ends the loop on its next check, and because the flag was
        // just cleared, the thread takes the hide branch and still calls onHide.
        progressBarValue = PROGRESS_BAR_MAX_VALUE
    }

    interface LoadingScreenInterface {
        fun onHide()
    }
}
