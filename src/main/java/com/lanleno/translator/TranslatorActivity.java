/*
 * Runs a single translator screen: the user types or dictates text, picks source and target
 * languages from two spinners, and taps send to translate through the Translate and Detect classes
 * on an AsyncTask. Spinner positions index into the languages array, and the target spinner is
 * offset by one because its list leaves out the first constant. A translation that is not empty
 * reveals the result panel, whose buttons copy, share or speak the activity-level translatedText.
 * The speak tasks fetch an audio URL from Speak and play it with a MediaPlayer. onCreate must run
 * first: it inflates the layout, wires the views in initViews, and preloads the interstitial that
 * onBackPressed shows before the screen finishes.
 */
package com.lanleno.translator;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.memetix.mst.detect.Detect;
import com.memetix.mst.language.Language;
import com.memetix.mst.language.SpokenDialect;
import com.memetix.mst.speak.Speak;
import com.memetix.mst.translate.Translate;
import com.rampo.updatechecker.UpdateChecker;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class TranslatorActivity extends AppCompatActivity {

    private RelativeLayout rlClearOrigin;
    private EditText textOriginEditText;
    private Spinner spinnerFrom;
    private Spinner spinnerTo;
    private ImageView sendImageView, clearImageView, speakOriginImageView, recordImageView;
    private ImageView copyImageView, speakTranslatedImageView;
    private ImageView shareImageView;
    private ImageView favoriteImageView;
    private TextView textTranslatedTextView;
    private TextView languageOriginTextView, languageTranslatedTextView;
    private LinearLayout lnTranslationTo;
    /**
     * Declaration order matters: spinner positions are indices into this array, so position p in
     * the source spinner is languages[p] and position p in the target spinner is languages[p + 1].
     */
    private Language[] languages = Language.values();
    private ProgressBar translateProgressBar;
    private ProgressBar voiceProgressBar;

    /**
     * Drawable applied to the favorite icon when it is tapped.
     */
    private int favorited = R.drawable.ic_starred_off;
    /**
     * Set by translateText only when the source spinner is at position 0; speakOriginTask reads it
     * to choose the dialect for the source text.
     */
    private Language detectedLanguage;
    /**
     * Activity-level result read by the copy, share and speak actions; translateText writes it,
     * and translateTask clears it to "" on failure.
     */
    private String translatedText;
    private String detectedLanguageText;

    /**
     * Must match the case in onActivityResult so the recognizer's reply is routed back to the
     * input field.
     */
    final int REQ_CODE_SPEECH_INPUT = 100;
    AdView adView;
    AdRequest adRequest;
    InterstitialAd mInterstitialAd;

    public static String debug_phone = "A15212E9FCF4C0B8CA0C85745E43680D";


    /**
     * Receiving the result of the google speech input dialog
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                // A cancelled recognizer or missing data leaves the current input untouched.
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Takes the first entry of the recognizer's list; setting the text also fires
                    // the text watcher, so the send button appears.
                    textOriginEditText.setText(result.get(0));
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById below, including those in initViews
        // and setUpAdmobBanner.
        setContentView(R.layout.activity_translator);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // getSupportActionBar only returns the toolbar after setSupportActionBar above.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        initViews();
        setUpAdmobBanner();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_Interstitial_id));
        // Closing the interstitial ends the activity, so a back press that shows the ad still
        // leaves the screen once the ad is dismissed.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                finish();
            }
        });
        // Preloading here lets onBackPressed find the ad already loaded; if it is not ready yet,
        // back just finishes.
        requestNewInterstitial();

        new UpdateChecker(this);
        UpdateChecker.start();

        rateApp();
    }

    // Create an ad request. Check logcat output for the hashed device ID to
    // get test ads on a physical device. e.g.
    // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."
    private void requestNewInterstitial() {
        // Builds the request with debug_phone registered as a test device before loading the
        // interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(debug_phone)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * This method requests an AdMob banner.
     */
    private void setUpAdmobBanner() {

        adRequest = new AdRequest.Builder().build();
        adView = (AdView) findViewById(R.id.adView_1);
        // The banner request is kept in a field, while the interstitial request above is a local
        // built per call.
        adView.loadAd(adRequest);
    }

    private void rateApp() {

        // Thresholds handed to the rating library; monitor() records this launch before the check
        // below decides whether to show the dialog.
        AppRate.with(this)
                .setInstallDays(0)
                .setLaunchTimes(2)
                .setRemindInterval(1)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() { // callback listener.
                    @Override
                    public void onClickButton(int which) {

                    }
                })
                .monitor();
        // Show a dialog if meets conditions
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    /**
     * Must run after setContentView, because every lookup here depends on the inflated layout.
     */
    public void initViews() {

        lnTranslationTo = (LinearLayout) findViewById(R.id.ln_translation_to);
        rlClearOrigin = (RelativeLayout) findViewById(R.id.rl_clear_origin);

        spinnerFrom = (Spinner) findViewById(R.id.spinnerFrom);
        spinnerTo = (Spinner) findViewById(R.id.spinnerTo);

        sendImageView = (ImageView) findViewById(R.id.iv_send);
        clearImageView = (ImageView) findViewById(R.id.iv_clear);
        speakOriginImageView = (ImageView) findViewById(R.id.iv_speak_origin);
        recordImageView = (ImageView) findViewById(R.id.iv_mic);

        shareImageView = (ImageView) findViewById(R.id.iv_share);
        copyImageView = (ImageView) findViewById(R.id.iv_copy);
        favoriteImageView = (ImageView) findViewById(R.id.iv_favorite);
        speakTranslatedImageView = (ImageView) findViewById(R.id.iv_speak_translated);

        languageTranslatedTextView = (TextView) findViewById(R.id.tv_language_translated);
        languageOriginTextView = (TextView) findViewById(R.id.tv_language_origin);

        textTranslatedTextView = (TextView) findViewById(R.id.tv_translated_text);
        textOriginEditText = (EditText) findViewById(R.id.et_origin_text);

        // One entry per Language constant, so the selected position equals the index into
        // languages.
        ArrayAdapter<String> mAdapterFrom = new ArrayAdapter<>(this, R.layout.simple_spinner_item, getLanguagesFrom());
        mAdapterFrom.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerFrom.setAdapter(mAdapterFrom);
        // The target list has no auto-detect entry, so its positions are shifted by one
        ArrayAdapter<String> mAdapterTo = new ArrayAdapter<>(this, R.layout.simple_spinner_item, getLanguagesTo());
        mAdapterTo.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerTo.setAdapter(mAdapterTo);
        // Position 0 here means languages[1], the first constant after the skipped one.
        spinnerTo.setSelection(0);
        voiceProgressBar = (ProgressBar) findViewById(R.id.pb_load_voice);
        voiceProgressBar.setVisibility(View.INVISIBLE);
        translateProgressBar = (ProgressBar) findViewById(R.id.pb_load_translate);
        translateProgressBar.setVisibility(View.INVISIBLE);

        // The result panel stays hidden until a translation comes back non-empty.
        lnTranslationTo.setVisibility(View.INVISIBLE);
        textOriginEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Any text shows the clear and send controls and hides the microphone; empty text
                // reverses this and also hides the result panel and clears the detected-language
                // label.
                if (s.length() != 0) {
                    rlClearOrigin.setVisibility(View.VISIBLE);
                    sendImageView.setVisibility(View.VISIBLE);
                    recordImageView.setVisibility(View.INVISIBLE);
                } else {
                    rlClearOrigin.setVisibility(View.GONE);
                    lnTranslationTo.setVisibility(View.INVISIBLE);
                    sendImageView.setVisibility(View.INVISIBLE);
                    recordImageView.setVisibility(View.VISIBLE);
                    languageOriginTextView.setText("");
                }
            }
        });
        clearImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field also runs the watcher's empty branch, which additionally
                // clears the language label.
                textOriginEditText.setText("");
                rlClearOrigin.setVisibility(View.GONE);
                lnTranslationTo.setVisibility(View.INVISIBLE);
                sendImageView.setVisibility(View.INVISIBLE);
                recordImageView.setVisibility(View.VISIBLE);
            }
        });
        recordImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptSpeechInput();
            }
        });
        sendImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Hides the keyboard so the result panel is visible.
                imm.hideSoftInputFromWindow(sendImageView.getWindowToken(), 0);
                // The send button stays hidden until translateTask.onPostExecute shows it again,
                // which keeps the user from starting a second translation while one runs.
                sendImageView.setVisibility(View.INVISIBLE);
                new translateTask().execute();
            }
        });
        textTranslatedTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Uses the older text-only clipboard API; the toast appears only when there is a
                // translation to copy.
                cm.setText(translatedText);

                if (translatedText != null) {
                    Toast.makeText(getApplicationContext(), R.string.message_copy, Toast.LENGTH_SHORT).show();
                }
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
        copyImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Wraps the translation in a plain-text clip with an empty label before it becomes
                // the primary clip.
                ClipData clip = ClipData.newPlainText("", translatedText);
                clipboard.setPrimaryClip(clip);

                if (translatedText != null) {
                    Toast.makeText(getApplicationContext(), R.string.message_copy, Toast.LENGTH_SHORT).show();
                }
            }
        });
        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends the translation as plain text through a system chooser titled from
                // resources.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, translatedText);
                startActivity(Intent.createChooser(i, getString(R.string.title_share)));
            }
        });
        favoriteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favoriteImageView.setImageResource(favorited);
            }
        });
        speakOriginImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new speakOriginTask().execute();
            }
        });
        speakTranslatedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new speakTranslatedTask().execute();
            }
        });
    }

    /**
     * Calls translateText off the main thread and keeps its own copy of the result so
     * onPostExecute can update views on the main thread.
     */
    class translateTask extends AsyncTask<Void, Void, Void> {

        String translatedText = "";

        @Override
        protected void onPreExecute() {
            translateProgressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                translatedText = translateText();
            } catch (Exception e) {
                Log.e("TranslatorActivity ", "Exception translate " + e.getMessage());
                translatedText = "";
                // Resets both copies so the copy, share and speak actions do not act on text from
                // an earlier translation.
                TranslatorActivity.this.translatedText = "";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Only a non-empty result reveals the panel; the labels below are set either way, so a
            // failure shows an empty translation.
            if (!translatedText.isEmpty()) {
                speakOriginImageView.setVisibility(View.VISIBLE);
                lnTranslationTo.setVisibility(View.VISIBLE);
            }
            languageOriginTextView.setText(detectedLanguageText);
            textTranslatedTextView.setText(translatedText);
            // Maps the target position back into languages with the +1 offset, for example
            // position 0 gives languages[1].name().
            languageTranslatedTextView.setText(languages[spinnerTo.getSelectedItemPosition() + 1].name());

            translateProgressBar.setVisibility(View.INVISIBLE);
            sendImageView.setVisibility(View.VISIBLE);
            super.onPostExecute(result);
        }
    }

    /**
     * Blocking network call, run from translateTask.doInBackground. It translates with the source
     * constant at the selected index, which is languages[0] at position 0, and the target constant
     * at position + 1. It then fills detectedLanguage and detectedLanguageText for the label and
     * for speakOriginTask.
     */
    public String translateText() throws Exception {

        MicrosoftClient microsoftClient = Utils.getMicrosoftClient(getApplicationContext());
        // Credentials are static on Translate and set before every call, because Utils picks a
        // client at random each time.
        Translate.setClientId(microsoftClient.getClientId());
        Translate.setClientSecret(microsoftClient.getClientSecret());

        translatedText = Translate.execute(textOriginEditText.getText().toString(),
                languages[spinnerFrom.getSelectedItemPosition()],
                languages[spinnerTo.getSelectedItemPosition() + 1]);

        if (spinnerFrom.getSelectedItemPosition() == 0) {
            // Position 0 needs a second request so the label and the speech dialect can name the
            // actual source language.
            detectedLanguage = Detect.execute(textOriginEditText.getText().toString());
            Log.e("TranslatorActivity", "detectedLanguage " + detectedLanguage.toString());
            // Stores the detected language's display name in English for the label.
            detectedLanguageText = detectedLanguage.getName(Language.ENGLISH);
        } else {
            // Uses the enum constant name as the label, for example FRENCH.
            detectedLanguageText = languages[spinnerFrom.getSelectedItemPosition()].name();
        }
        return translatedText;
    }

    /**
     * Copies every Language name in declaration order for the source spinner.
     */
    public String[] getLanguagesFrom() {
        String[] lan = new String[languages.length];
        for (int i = 0; i < languages.length; i++) {
            lan[i] = languages[i].name();
        }
        return lan;
    }

    /**
     * Skips index 0, so with n constants the array has n - 1 entries and lan[0] holds
     * languages[1].
     */
    public String[] getLanguagesTo() {
        String[] lan = new String[languages.length - 1];
        for (int i = 1; i < languages.length; i++) {
            lan[i - 1] = languages[i].name();
        }
        return lan;
    }

    /**
     * Reads the dialect on the main thread, fetches an audio URL for translatedText in the
     * background, then plays it in onPostExecute.
     */
    public class speakTranslatedTask extends AsyncTask<Void, Void, Void> {

        String url = "";
        SpokenDialect spokenDialect;

        @Override
        protected void onPreExecute() {

            voiceProgressBar.setVisibility(View.VISIBLE);
            // The icon is hidden while loading and shown again by the prepared, error or exception
            // paths below.
            speakTranslatedImageView.setVisibility(View.INVISIBLE);
            // Uses the same +1 offset as the result label, so the dialect matches the target
            // language.
            spokenDialect = getSpokenDialect(languages[spinnerTo.getSelectedItemPosition() + 1]);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            MicrosoftClient microsoftClient = Utils.getMicrosoftClient(getApplicationContext());
            Speak.setClientId(microsoftClient.getClientId());
            Speak.setClientSecret(microsoftClient.getClientSecret());

            try {
                url = Speak.execute(translatedText, spokenDialect);

                // Removes every backslash from the returned string before it is used as the
                // player's data source.
                url = url.replace("\\", "");

                Log.e("TranslatorActivity", "speakTranslatedTask " + url);
            } catch (Exception e) {
                // On failure url keeps its initial "" and onPostExecute still attempts playback
                // with it.
                e.printStackTrace();
            }

            return null;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Void result) {

            // A new player is created for every tap. The completion listener releases it after
            // playback or an error.
            MediaPlayer mediaPlayer = new MediaPlayer();

            try {

                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(url);
                // Preparation runs asynchronously; playback starts only in the prepared callback.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        voiceProgressBar.setVisibility(View.INVISIBLE);
                        speakTranslatedImageView.setVisibility(View.VISIBLE);
                        mp.start();
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        voiceProgressBar.setVisibility(View.INVISIBLE);
                        speakTranslatedImageView.setVisibility(View.VISIBLE);
                        // Returning false makes MediaPlayer call the completion listener, which
                        // releases the player after an error too.
                        return false;
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });

            } catch (IllegalArgumentException | SecurityException | IOException | IllegalStateException e) {
                e.printStackTrace();
                // A setup failure never reaches the callbacks, so the player is released here and
                // the loading state is undone directly.
                mediaPlayer.release();
                voiceProgressBar.setVisibility(View.INVISIBLE);
                speakTranslatedImageView.setVisibility(View.VISIBLE);
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Speaks the source text. The dialect and the text are captured on the main thread in
     * onPreExecute, the audio URL is fetched in the background, and playback happens in
     * onPostExecute.
     */
    public class speakOriginTask extends AsyncTask<Void, Void, Void> {

        String url = "";
        SpokenDialect spokenDialect;
        String textToSpeak;

        @Override
        protected void onPreExecute() {

            // This task shows the translation progress bar as its loading indicator, so prepared,
            // error and exception paths hide that bar.
            translateProgressBar.setVisibility(View.VISIBLE);
            speakOriginImageView.setVisibility(View.INVISIBLE);

            if (spinnerFrom.getSelectedItemPosition() == 0) {
                // At position 0 the dialect comes from the last detection done by translateText;
                // getSpokenDialect falls back to US English when no value matches.
                spokenDialect = getSpokenDialect(detectedLanguage);
            } else
                spokenDialect = getSpokenDialect(languages[spinnerFrom.getSelectedItemPosition()]);

            // Snapshots the input on the main thread so doInBackground does not touch the view.
            textToSpeak = textOriginEditText.getText().toString();

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            MicrosoftClient microsoftClient = Utils.getMicrosoftClient(getApplicationContext());
            Speak.setClientId(microsoftClient.getClientId());
            Speak.setClientSecret(microsoftClient.getClientSecret());
            try {
                url = Speak.execute(textToSpeak, spokenDialect);

                // Strips backslashes the same way as speakTranslatedTask.
                url = url.replace("\\", "");

                Log.e("TranslatorActivity", "speakOriginTask " + url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Void result) {

            // Like the translated-text task, each tap makes a new player that the completion
            // listener releases.
            MediaPlayer mediaPlayer = new MediaPlayer();

            try {

                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        translateProgressBar.setVisibility(View.INVISIBLE);
                        speakOriginImageView.setVisibility(View.VISIBLE);
                        mp.start();
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {

                        translateProgressBar.setVisibility(View.INVISIBLE);
                        speakOriginImageView.setVisibility(View.VISIBLE);
                        // Returning false lets the completion listener release the player.
                        return false;
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });

            } catch (IllegalArgumentException | SecurityException | IOException | IllegalStateException e) {
                e.printStackTrace();
                // Releases the player and restores the icon when setup throws before any callback
                // is registered.
                mediaPlayer.release();
                translateProgressBar.setVisibility(View.INVISIBLE);
                speakOriginImageView.setVisibility(View.VISIBLE);
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Opens the system speech recognizer in the device's default locale; the reply arrives in
     * onActivityResult under REQ_CODE_SPEECH_INPUT.
     */
    public void promptSpeechInput() {

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.title_record));

        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(), R.string.title_speech_error,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps eleven languages to a fixed regional dialect. Any other value, including null, falls
     * through to ENGLISH_UNITED_STATES; for example KOREAN gives KOREAN_KOREA.
     */
    public SpokenDialect getSpokenDialect(Language language) {

        return language == Language.FRENCH ? SpokenDialect.FRENCH_FRANCE
                : language == Language.GERMAN ? SpokenDialect.GERMAN_GERMANY
                : language == Language.ENGLISH ? SpokenDialect.ENGLISH_UNITED_STATES
                : language == Language.ITALIAN ? SpokenDialect.ITALIAN_ITALY
                : language == Language.PORTUGUESE ? SpokenDialect.PORTUGUESE_PORTUGAL
                : language == Language.SPANISH ? SpokenDialect.SPANISH_SPAIN
                : language == Language.CHINESE_SIMPLIFIED ? SpokenDialect.CHINESE_SIMPLIFIED_PEOPLES_REPUBLIC_OF_CHINA
                : language == Language.DANISH ? SpokenDialect.DANISH_DENMARK
                : language == Language.JAPANESE ? SpokenDialect.JAPANESE_JAPAN
                : language == Language.KOREAN ? SpokenDialect.KOREAN_KOREA
                : language == Language.SWEDISH ? SpokenDialect.SWEDISH_SWEDEN
                : SpokenDialect.ENGLISH_UNITED_STATES;
    }

    @Override
    public void onBackPressed() {

        Log.e("onBackPressed", "onBackPressed");
        // A loaded ad is shown and the AdListener finishes the activity when it closes; otherwise
        // the screen finishes at once.
        if (mInterstitialAd.isLoaded()) {
            Log.e("onBackPressed", "mInterstitialAd");
            mInterstitialAd.show();
        } else {
            Log.e("onBackPressed", "finish");
            finish();
        }
    }
}
