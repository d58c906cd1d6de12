/*
 * Runs a movie-title guessing game: each level shows a picture and a row of empty slots, one per
 * character of the title, plus an 18-key shuffled keyboard holding the title's letters padded with
 * random ones. Tapping a key fills the first free slot and hides the key, tapping a slot returns
 * its letter, and a full correct match opens the end-of-level popup, whose dismissal advances the
 * level. The parallel lists array and btn hold each slot's character and button, and one shared
 * Dialog is reused for every popup. Level, points and an action log are saved as JSON in
 * SharedPreferences, and level setup starts only after store billing has initialised, or at once
 * on Amazon installs.
 */
package com.tordator.guessthemovie

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinMediationProvider
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.installations.FirebaseInstallations
import com.squareup.picasso.Picasso
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import org.json.JSONArray

class MainActivity : AppCompatActivity() {
    private lateinit var mAdView : AdView
    private lateinit var interstitialAd : MaxInterstitialAd
    private lateinit var rewardedAd: MaxRewardedAd
    /**
     * Spendable balance: rewarded ads add 5, a solved level adds 10, purchases add their amount,
     * and the help menu subtracts the costs below.
     */
    private var points : Int = 0
    private lateinit var manager: ReviewManager
    private lateinit var reviewInfo: ReviewInfo
    /**
     * Point costs for the two help actions; showHelp disables each button while points are below
     * its cost.
     */
    private val SKIP_LEVEL = 50
    private val FILL_VOWELS = 30
    private val array = mutableListOf<Char>()
    /**
     * Slot buttons in title order. Space slots are GONE, and the fill methods skip them by
     * checking visibility.
     */
    private val btn = mutableListOf<Button>()
    private var vowels = arrayListOf('A','E','I','O','U','Y')
    /**
     * This starting list includes digits, but resetKeyboard replaces it with letters only before
     * any keyboard is built.
     */
    private var letters = arrayListOf('A','E','I','O','U','Y','B','C','D','F','G','H','J','K','L','M','N','P','Q','R','S','T','V','W','X','Z','0','1','2','3','4','5','6','7','8','9')
    /**
     * Keyboard buttons. A used key is INVISIBLE rather than GONE, so it keeps its place in the row
     * and can be shown again.
     */
    private val btnKeyboard = ArrayList<Button>()
    private val keyboard = ArrayList<Char>()
    private var word: String = ""
    private var link: String = ""
    /**
     * Each level has exactly this many keys, split 9 and 9 over the two keyboard rows.
     */
    private val keyboardLength = 18
    /**
     * 1-based, so the current entry is levels[level - 1]. A value above levels.size means the game
     * is finished.
     */
    private var level = 1
    private var levels: List<Level>? = null
    /**
     * Single popup reused by every screen. Each show method sets new content and its own dismiss
     * listener, replacing the one left by the previous popup.
     */
    private lateinit var dialog: Dialog
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    /**
     * Log of event names, saved with level and points. Entries added without a setCache call stay
     * in memory until the next save writes the whole array.
     */
    private var actions = JSONArray()
    private var isAmazonAppstore = false
    private var userId : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        supportActionBar?.hide()
        setContentView(R.layout.activity_main)

        checkAmazonAppstore()

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // The listener also runs on failure, but then isSuccessful is false and the failure
        // listener assigns a random UUID instead.
        FirebaseInstallations.getInstance().id.addOnCompleteListener {
            if (it.isSuccessful) userId = it.result
        }.addOnFailureListener { e: Exception ->
            userId = UUID.randomUUID().toString()
        }

        // Each getCache call reads and parses the stored JSON again.
        level = getCache().level
        points = getCache().points
        actions = getCache().actions
        levels = LevelsJson(this).levels
        dialog = Dialog(this)
        manager = ReviewManagerFactory.create(this)
        // Set before the level setup below, so showTheEnd's restart listener isn't replaced when it
        // runs at once.
        findViewById<Button>(R.id.help_btn).setOnClickListener {
            showHelp()
        }

        // On Play installs, initAds and the first level wait for the billing callback, so
        // playStoreInit is already set when they check purchases. The second lambda receives point
        // grants, or -1 for the ad-removal purchase.
        if(!isAmazonAppstore) {
            storeBilling = StoreBilling(applicationContext, { isInit: Boolean ->
                playStoreInit = isInit
                initAds()
                if(level <= levels!!.size)
                    initLevel()
                else
                    showTheEnd()
            }) { gas: Int -> onGasUpdate(gas) }
        }else{
            initAds()
            if(level <= levels!!.size)
                initLevel()
            else
                showTheEnd()
        }

        val ptsBtn = findViewById<RelativeLayout>(R.id.pts_btn)
        ptsBtn.setOnClickListener {
            showBuyMenu()
        }

        val menu = findViewById<ImageView>(R.id.menu)
        menu.setOnClickListener {
            showMenu()
        }
    }

    /**
     * -1 is the ad-removal signal. Any other value is added to points and saved. Both paths close
     * the shared dialog, such as the buy popup the purchase or reward came from.
     */
    private fun onGasUpdate(gas: Int) {
        if (gas == -1) {
            removeAds()
        } else {
            points += gas
            findViewById<TextView>(R.id.pts).setText(points.toString())
            setCache(Cache(level, points, actions))
        }
        dialog.dismiss()
    }

    private fun setCache(cache: Cache){
        // The whole cache goes in one JSON string under "cache". commit writes it synchronously
        // before returning.
        with (getPreferences(Context.MODE_PRIVATE) ?: return) {
            with (edit()) {
                putString("cache", cache.toJSON())
                commit()
            }
        }
    }

    private fun getCache(): Cache{
        val cache = Cache()
        with (getPreferences(Context.MODE_PRIVATE) ?: return cache) {
            val cacheJson = getString("cache", "")
            if (cacheJson != null) {
                cache.getJSON(cacheJson)
            }
        }
        return cache
    }

    private fun initLevel(){
        // Picks the level's title and link. For example, level 3 reads levels[2].
        word = levels?.get(level-1)?.word!!
        link = levels?.get(level-1)?.link!!
        findViewById<TextView>(R.id.top_level).setText("Level " + level)
        findViewById<TextView>(R.id.pts).setText(points.toString())
        // Looks up the picture by name: level 3 loads drawable "q3".
        val resourceId = this.resources.getIdentifier("q" + level, "drawable", this.packageName)
        Picasso.get().load(resourceId).into(findViewById<ImageView>(R.id.img))
        // Restores the help button, which showTheEnd turns into a restart button before a reset
        // brings the player back here.
        findViewById<Button>(R.id.help_btn).setText("HELP ME!")
        findViewById<Button>(R.id.help_btn).setOnClickListener {
            showHelp()
        }
        // Empties the four lists and the four rows, so the loop below builds the level from
        // scratch instead of appending to the last one.
        resetKeyboard()
        var p = findViewById<LinearLayout>(R.id.word_bar)
        for (i in 0..word.length-1) {
            array.add('\u0000')
            val btnTag = Button(this)
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            layoutParams.setMargins(10, 0, 10, 0)
            btnTag.setText(array[i].toString())
            btnTag.setTextSize(20f)
            btnTag.setTextAlignment(View.TEXT_ALIGNMENT_CENTER)
            btnTag.typeface = ResourcesCompat.getFont(this,R.font.yeseva)
            btnTag.layoutParams = layoutParams
            btnTag.setPadding(0, 30, 0, 30)

            // Returns the slot's letter to the first hidden key with that letter, then empties the
            // slot. An empty slot matches no key, so nothing is restored.
            btnTag.setOnClickListener {
                for (ltr in btnKeyboard) {
                    if (ltr.text.get(0) == array[i] && ltr.visibility == View.INVISIBLE) {
                        ltr.visibility = View.VISIBLE
                        break
                    }
                }
                array[i] = '\u0000'
                btnTag.text = ""
            }
            // A space is a hidden slot; the rest of the title goes to the second row
            if(word[i] == ' '){
                btnTag.visibility = View.GONE
                p = findViewById<LinearLayout>(R.id.word_bar2)
            }
            p.addView(btnTag)
            btn.add(btnTag)
        }

        // Spaces are removed so every key carries a real letter. For "THE MATRIX", "THEMATRIX"
        // gives 9 keys and the other 9 are random letters.
        var letters = Regex("\\s").replace(word, "")
        for (i in 0..keyboardLength-1) {
            // Only the first 18 non-space characters become keys; a shorter title is padded with
            // random letters.
            if(i < letters.length && letters[i] != ' ') {
                keyboard.add(letters[i])
            }else {
                // With the 26-letter list set by resetKeyboard, picks run from A to Z.
                keyboard.add(this.letters[(0 until this.letters.size).random()])
            }
        }

        // Shuffles the keys so the title's letters aren't shown in order.
        keyboard.shuffle()

        for((index, item) in keyboard.withIndex()) {
            val btnTag = Button(this)
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            layoutParams.setMargins(10, 0, 10, 0)
            btnTag.setText(item.toString())
            btnTag.setTextSize(20f)
            btnTag.setTextAlignment(View.TEXT_ALIGNMENT_CENTER)
            btnTag.typeface = ResourcesCompat.getFont(this,R.font.yeseva)
            btnTag.layoutParams = layoutParams
            btnTag.setPadding(0, 30, 0, 30)
            // The key is hidden only if setWord found a free slot; once all slots are full the key
            // stays visible. The win check runs after every tap.
            btnTag.setOnClickListener {
                if (setWord(item)) {
                    btnTag.visibility = View.INVISIBLE
                }
                if (getWord() == word) {
                    endLevel()
                }
            }
            // Even positions go to the first row and odd positions to the second, giving 9 keys in
            // each.
            if (index%2 == 0) {
                findViewById<LinearLayout>(R.id.keyboard_bar).addView(btnTag)
            } else {
                findViewById<LinearLayout>(R.id.keyboard_bar2).addView(btnTag)
            }
            btnKeyboard.add(btnTag)
        }
    }


    /**
     * True only after StoreBilling reports a successful init. On Amazon installs it stays false,
     * so && stops before reading storeBilling, which is never assigned there.
     */
    private var playStoreInit = false
    private lateinit var storeBilling: StoreBilling

    private fun initBanner(){
        mAdView = findViewById<AdView>(R.id.adView)
        // With ads removed, no banner is loaded and the keyboard is pinned to the bottom of the
        // parent. Copying the old params into RelativeLayout params keeps its size and margins.
        if(playStoreInit && storeBilling.isPurchased("remove_ads")) {
            if (findViewById<LinearLayout>(R.id.keyboardLayout).layoutParams is MarginLayoutParams) {
                val params: MarginLayoutParams =
                    checkNotNull(findViewById<LinearLayout>(R.id.keyboardLayout).layoutParams) as MarginLayoutParams

                val relParams = RelativeLayout.LayoutParams(params)
                relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

                findViewById<LinearLayout>(R.id.keyboardLayout).layoutParams = relParams
            }
            return
        }

        // The banner request is sent only after the Mobile Ads SDK reports it has initialised.
        MobileAds.initialize(this) {
            val adRequest = AdRequest.Builder().build()
            mAdView.loadAd(adRequest)
        }
    }

    private fun initAds(){
        initBanner()
        AppLovinSdk.getInstance(this).setMediationProvider(AppLovinMediationProvider.MAX)
        // In the callback, the consent dialog appears only where consent applies and hasn't been
        // given yet.
        AppLovinSdk.getInstance( this ).initializeSdk({ config ->
            if( config.getConsentDialogState() === AppLovinSdkConfiguration.ConsentDialogState.APPLIES ) {
                if (!AppLovinPrivacySettings.hasUserConsent(this))
                {
                    AppLovinSdk.getInstance(this).userService.showConsentDialog(this) { }
                }
            }

            // With ads removed, the callback returns before creating either ad, so interstitialAd
            // and rewardedAd stay uninitialised. The callers check isInitialized before using
            // them.
            if(playStoreInit && storeBilling.isPurchased("remove_ads")) {
                if (findViewById<LinearLayout>(R.id.keyboardLayout).layoutParams is MarginLayoutParams) {
                    val params: MarginLayoutParams =
                        checkNotNull(findViewById<LinearLayout>(R.id.keyboardLayout).layoutParams) as MarginLayoutParams

                    val relParams = RelativeLayout.LayoutParams(params)
                    relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

                    findViewById<LinearLayout>(R.id.keyboardLayout).layoutParams = relParams
                }
                return@initializeSdk
            }

            interstitialAd = MaxInterstitialAd(getString(R.string.applovin_interstitial), this)
            interstitialAd.setListener(object : MaxAdListener {
                override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                    // Retry loading after two seconds
                    val timer = Timer()
                    // Each failure starts a new Timer, and loadAd runs on that timer's own thread.
                    // The timer is cancelled after its one run, so its thread ends.
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            interstitialAd.loadAd()
                            timer.cancel()
                        }
                    }, 2000)
                }

                // Reloads after a failed or finished display, so an ad is loading again for the
                // next chance in nextLevel.
                override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                    interstitialAd.loadAd()
                }

                override fun onAdHidden(maxAd: MaxAd) {
                    interstitialAd.loadAd()
                }

                override fun onAdClicked(maxAd: MaxAd) {

                }

                override fun onAdDisplayed(maxAd: MaxAd) {}
                override fun onAdLoaded(maxAd: MaxAd) {
                }
            })
            interstitialAd.loadAd()

            // The rewarded ad pays 5 points through onGasUpdate each time the SDK reports the user
            // was rewarded. It reloads after the ad is hidden or fails to show, so the buy menu
            // usually finds one ready.
            rewardedAd = MaxRewardedAd.getInstance(getString(R.string.applovin_reward), this)
            rewardedAd.setListener(object : MaxRewardedAdListener {
                override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                    // Retry loading after two seconds
                    val timer = Timer()
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            rewardedAd.loadAd()
                            timer.cancel()
                        }
                    }, 2000)
                }

                override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                    Toast.makeText(this@MainActivity, "No ad available !", Toast.LENGTH_SHORT)
                        .show()
                    rewardedAd.loadAd()
                }

                override fun onAdHidden(maxAd: MaxAd) {
                    rewardedAd.loadAd()
                }

                override fun onAdClicked(maxAd: MaxAd) {}
                override fun onAdDisplayed(maxAd: MaxAd) {}
                override fun onAdLoaded(maxAd: MaxAd) {}
                override fun onRewardedVideoStarted(maxAd: MaxAd) {
                    // The event is logged when the video starts; it is saved by the onGasUpdate
                    // call that follows a reward.
                    actions.put("REWARDED_AD")
                }
                override fun onRewardedVideoCompleted(maxAd: MaxAd) {}
                override fun onUserRewarded(maxAd: MaxAd, maxReward: MaxReward) {
                    onGasUpdate(5)
                    Toast.makeText(this@MainActivity, "+ 5 awards !", Toast.LENGTH_SHORT)
                        .show()
                }
            })
            rewardedAd.loadAd()
        })
    }

    /**
     * The banner and interstitial are destroyed; the rewarded ad stays available for earning
     * points.
     */
    private fun removeAds(){
        mAdView.destroy()
        interstitialAd.destroy()
    }

    /**
     * Puts c in the first visible, empty slot and returns true, or false when every visible slot
     * is full. Slots hidden for spaces are skipped, so a letter never lands there.
     */
    private fun setWord(c: Char) : Boolean {
        val arrayIter = array.listIterator()
        val btnIter = btn.listIterator()
        while (arrayIter.hasNext() && btnIter.hasNext()) {
            val a = arrayIter.next()
            val b = btnIter.next()
            if(!a.isLetterOrDigit() && b.visibility == View.VISIBLE) {
                arrayIter.set(c)
                b.setText(c.toString())
                return true
            }
        }
        return false
    }

    /**
     * pos counts visible slots only. For "UP UP", position 2 is the fourth slot, because the
     * hidden space isn't counted. Returns false if that slot is already filled, since i then moves
     * past pos.
     */
    private fun setCharAtPosition(c: Char, pos: Int) : Boolean {
        val arrayIter = array.listIterator()
        val btnIter = btn.listIterator()
        var i = 0
        while (arrayIter.hasNext() && btnIter.hasNext()) {
            val a = arrayIter.next()
            if(btnIter.next().visibility == View.VISIBLE) {
                if (!a.isLetterOrDigit() && i == pos) {
                    arrayIter.set(c)
                    // After next(), previous() returns the same button again, the one whose slot
                    // was just filled.
                    btnIter.previous().setText(c.toString())
                    return true
                }
                i++
            }
        }
        return false
    }

    private fun clearWord(){
        val arrayIter = array.listIterator()
        val btnIter = btn.listIterator()
        while (arrayIter.hasNext() && btnIter.hasNext()) {
            val b = btnIter.next()
            arrayIter.next()
            if(b.visibility == View.VISIBLE) {
                arrayIter.set('\u0000')
                b.setText("")
            }
        }

        for (j in btnKeyboard) {
            if (j.visibility == View.INVISIBLE) {
                j.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Builds a string of the same length as word, with a space for every empty or space slot. "THE
     * MATRIX" with every letter placed gives "THE MATRIX", while any empty letter slot gives a
     * space there, so the result can't equal word.
     */
    private fun getWord() : String {
        val arrayIter = array.listIterator()
        var w = ""
        while (arrayIter.hasNext()) {
            val a = arrayIter.next()
            if(a.isLetterOrDigit()) {
                w = "$w$a"
            }else{
                w = "$w "
            }
        }
        return w
    }

    /**
     * Every way out of this popup goes through dismiss: the close button, the link button, or a
     * back or outside tap. The dismiss listener therefore advances the level once with 10 points.
     */
    private fun endLevel(){
        dialog.setContentView(R.layout.popup_end_game)
        dialog.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)

        dialog.findViewById<TextView>(R.id.word).setText(word)
        dialog.findViewById<ImageButton>(R.id.amzn_btn).setOnClickListener {
            // The link opens in whatever app handles the URI, after the popup has been dismissed.
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            dialog.dismiss()
            startActivity(browserIntent)
        }

        val closePopupBtn = dialog.findViewById<Button>(R.id.close_popup)
        closePopupBtn.setOnClickListener {
            dialog.dismiss()
        }

        dialog.setOnDismissListener {
            nextLevel(10)
        }
        dialog.show()
    }

    /**
     * Also used by the skip action with a negative amount: 60 points minus 50 gives 10. Progress
     * is saved before the next level is built.
     */
    private fun nextLevel(pts: Int){
        level++
        points += pts
        setCache(Cache(level, points, actions))
        // On Play installs without ad removal, a ready interstitial is shown half the time, since
        // (0..1).random() is 1 with probability 1/2.
        if(playStoreInit && !storeBilling.isPurchased("remove_ads")) {
            if (::interstitialAd.isInitialized && interstitialAd.isReady && (0..1).random() == 1)
                interstitialAd.showAd()
        }
        if(level <= levels!!.size) {
            initLevel()
            // From level 4 on, a review prompt is requested with a 1-in-4 chance.
            if(level > 3 && (0..3).random() == 2)
                rateUs()
        }else
            showTheEnd()
    }

    /**
     * The rewarded-ad button and close button are set here; the list of point packs comes from
     * StoreBilling, except on Amazon installs.
     */
    private fun showBuyMenu(){
        dialog.setContentView(R.layout.popup_buy_pts)
        dialog.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)

        dialog.findViewById<Button>(R.id.rewarded_ad).setOnClickListener {
            if (::rewardedAd.isInitialized && rewardedAd.isReady) {
                rewardedAd.showAd()
            } else {
                Toast.makeText(this, "The video isn't loaded yet, please try again later !", Toast.LENGTH_LONG).show()
            }
        }

        if(!isAmazonAppstore) {
            storeBilling.initProductAdapter(this, dialog)
        }

        dialog.findViewById<ImageButton>(R.id.close_menu).setOnClickListener {
            dialog.dismiss()
        }
        // Empty listener replaces any level-advancing listener left on the shared dialog.
        dialog.setOnDismissListener {
        }
        dialog.show()
    }

    /**
     * setContentView inflates popup_menu afresh each time, so a GONE set on remove_ads during an
     * earlier opening doesn't carry over.
     */
    private fun showMenu(){
        dialog.setContentView(R.layout.popup_menu)
        dialog.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.findViewById<ImageButton>(R.id.close_menu).setOnClickListener {
            dialog.dismiss()
        }
        // Dismisses first, then reuses the same dialog for the buy popup.
        dialog.findViewById<Button>(R.id.buy_gas).setOnClickListener {
            dialog.dismiss()
            showBuyMenu()
        }
        dialog.findViewById<Button>(R.id.rate_us).setOnClickListener {
            dialog.dismiss()
            rateUs()
        }
        dialog.findViewById<Button>(R.id.reset_game).setOnClickListener {
            confirmResetGame()
        }
        // The remove-ads button appears only once Play billing has initialised and the item isn't
        // owned yet; otherwise it is hidden.
        if(!isAmazonAppstore && playStoreInit) {
            if (!storeBilling.isPurchased("remove_ads")) {
                dialog.findViewById<Button>(R.id.remove_ads).setOnClickListener {
                    actions.put("REMOVE_ADS")
                    storeBilling.purchaseItem(this, "remove_ads")
                }
            } else {
                dialog.findViewById<Button>(R.id.remove_ads).visibility = View.GONE
            }
        }else{
            dialog.findViewById<Button>(R.id.remove_ads).visibility = View.GONE
        }
        dialog.setOnDismissListener {
        }
        dialog.show()
    }

    private fun showHelp(){
        dialog.setContentView(R.layout.popup_help)
        dialog.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)

        dialog.findViewById<ImageButton>(R.id.close_menu).setOnClickListener {
            dialog.dismiss()
        }


        // Shows the balance. Each action is disabled while points are below its cost: with 40
        // points, skip is disabled and fill vowels is enabled.
        dialog.findViewById<TextView>(R.id.help_pts).setText(points.toString())
        if(points < SKIP_LEVEL){
            dialog.findViewById<Button>(R.id.skip_btn).setEnabled(false)
        }

        if(points < FILL_VOWELS){
            dialog.findViewById<Button>(R.id.fill_vowels).setEnabled(false)
        }

        dialog.findViewById<Button>(R.id.get_awards_btn).setOnClickListener {
            dialog.dismiss()
            showBuyMenu()
        }

        // Skipping pays -50 through nextLevel, which also saves and builds the next level.
        dialog.findViewById<Button>(R.id.skip_btn).setOnClickListener {
            dialog.dismiss()
            actions.put("SKIP_LEVEL")
            nextLevel(-SKIP_LEVEL)
        }

        // Points are deducted and saved before the vowels are placed.
        dialog.findViewById<Button>(R.id.fill_vowels).setOnClickListener {
            dialog.dismiss()
            points -= FILL_VOWELS
            findViewById<TextView>(R.id.pts).setText(points.toString())
            actions.put("FILL_VOWELS")
            setCache(Cache(level, points, actions))
            fillVowels()
        }

        dialog.setOnDismissListener {
        }
        dialog.show()
    }

    /**
     * Clears the player's letters first, then places each vowel of the title (Y counts) from a
     * matching keyboard button.
     */
    private fun fillVowels(){

        clearWord()

        var pos = 0

        // Scans every character of the title, spaces included, so pos lines up with the slot
        // positions. If no visible key carries a vowel, its slot stays empty.
        for(c: Char in word){
            if(vowels.contains(c)){
                for (j in btnKeyboard) {
                    // Buttons hidden for an earlier position are skipped. If several buttons
                    // match, later ones get false from setCharAtPosition because the slot is
                    // already full, so only one button is hidden per position.
                    if (j.visibility == View.VISIBLE && j.text.isNotEmpty() && j.text.get(0) == c) {
                        if(setCharAtPosition(c, pos)){
                            j.visibility = View.INVISIBLE
                        }
                    }
                }
            }
            // pos counts visible slots, as setCharAtPosition does, so a space doesn't count.
            if (c != ' ') pos++
        }
    }

    /**
     * Replaces the picture with the end image, empties the slots and keyboard, turns the help
     * button into a restart button, shows a text line in the word row and opens the end popup.
     */
    private fun showTheEnd(){
        val resourceId = this.resources.getIdentifier("the_end", "drawable", this.packageName)
        Picasso.get().load(resourceId).into(findViewById<ImageView>(R.id.img))
        resetKeyboard()
        findViewById<Button>(R.id.help_btn).setText("RESTART GAME")
        findViewById<Button>(R.id.help_btn).setOnClickListener {
            confirmResetGame()
        }
        val w = TextView(this)
        w.setText("Congratulations ! This is the end !")
        w.setTextSize(20f)
        w.setTextAlignment(View.TEXT_ALIGNMENT_CENTER)
        w.typeface = ResourcesCompat.getFont(this,R.font.yeseva)
        findViewById<LinearLayout>(R.id.word_bar).addView(w)

        dialog.setContentView(R.layout.popup_the_end)
        dialog.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)



        dialog.findViewById<Button>(R.id.restart_game).setOnClickListener {
            confirmResetGame()
        }

        // Empty listener, so closing this popup doesn't call nextLevel.
        dialog.setOnDismissListener {
        }

        dialog.show()
    }

    /**
     * Uses the Play review flow. Failures are ignored, and the "REVIEW" entry is logged whenever
     * the launch task completes.
     */
    private fun rateUs(){
        val request: Task<ReviewInfo> = manager.requestReviewFlow()

        request.addOnCompleteListener { task: Task<ReviewInfo> ->
            if (task.isSuccessful) {
                reviewInfo = task.result
                val flow: Task<Void> = manager.launchReviewFlow(this, reviewInfo)
                flow.addOnFailureListener {
                }.addOnCompleteListener {
                    actions.put("REVIEW")
                }
            }
        }.addOnFailureListener {
        }
    }

    /**
     * Restores the letter-only list used for random keys and clears every list and row that
     * initLevel fills.
     */
    private fun resetKeyboard(){
        letters = arrayListOf('A','E','I','O','U','Y','B','C','D','F','G','H','J','K','L','M','N','P','Q','R','S','T','V','W','X','Z')
        array.clear()
        btn.clear()
        btnKeyboard.clear()
        keyboard.clear()
        findViewById<LinearLayout>(R.id.word_bar).removeAllViews()
        findViewById<LinearLayout>(R.id.word_bar2).removeAllViews()
        findViewById<LinearLayout>(R.id.keyboard_bar).removeAllViews()
        findViewById<LinearLayout>(R.id.keyboard_bar2).removeAllViews()
    }

    /**
     * Sets level and points back to their start values, saves them, rebuilds level 1 and keeps the
     * action log, adding a "RESET_GAME" entry.
     */
    private fun resetGame(){
        level = 1
        points = 0
        actions.put("RESET_GAME")
        setCache(Cache(level, points, actions))
        initLevel()
        val toast = Toast.makeText(applicationContext, "Game successfully reset", Toast.LENGTH_LONG)
        toast.show()
    }

    private fun confirmResetGame() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Do you really want to reset game ?")
        builder.setMessage("Warning ! This will reset all the game including in app purchases, gas and saves !")
        // Resets the game and closes the shared dialog, such as the end or help popup under the
        // confirmation.
        builder.setPositiveButton(android.R.string.yes) { _, _ ->
            resetGame()
            dialog.dismiss()
        }

        builder.setNegativeButton(android.R.string.no) { _, _ ->
        }
        builder.show()
    }

    /**
     * A null installer name, as for an app that wasn't installed through a store, leaves
     * isAmazonAppstore false.
     */
    private fun checkAmazonAppstore() {
        val installerPackageName = baseContext.packageManager.getInstallerPackageName(baseContext.packageName)
        if (installerPackageName != null) {
            isAmazonAppstore = installerPackageName.startsWith("com.amazon")
        }
    }
}
