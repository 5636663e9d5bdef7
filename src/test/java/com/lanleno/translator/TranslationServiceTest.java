/*
 * Drives TranslatorActivity against the TranslatorService that the class starts once on loopback.
 * Each test fills the origin text and both spinners, taps send, and then drains the main looper so
 * the result is on screen before the asserts. setUp makes AsyncTask work run inline and records
 * every ShadowMediaPlayer created, so speak can hand back the one player that a speak button made
 * and the test can drive its preparation, playback and errors. Expected texts follow the service's
 * "[code] text" answer, and detected languages and dialects follow its detector and its audio
 * address.
 */
package com.lanleno.translator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.memetix.mst.language.Language;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import translatorservice.TranslatorService;

/** Translating and speaking, against the stand-in translator service. */
@RunWith(RobolectricTestRunner.class)
public class TranslationServiceTest {

    private static TranslatorService service;
    /**
     * Filled by the create listener set in setUp; JUnit makes a new instance for each test, so the
     * list starts empty every time.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private TranslatorActivity activity;

    @BeforeClass
    public static void startService() throws Exception {
        service = new TranslatorService();
    }

    @AfterClass
    public static void stopService() {
        service.stop();
    }

    @Before
    public void setUp() {
        // Runs the activity's background task on the calling thread, so the HTTP calls finish
        // inside performClick and only the results posted to the main looper are left for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        activity = Robolectric.setupActivity(TranslatorActivity.class);
    }

    /**
     * The to list holds one entry fewer than Language.values(), so a language's position there is
     * its ordinal minus one; ENGLISH at ordinal n is selected as position n - 1.
     */
    private void translate(Language from, Language to, String text) {
        ((EditText) activity.findViewById(R.id.et_origin_text)).setText(text);
        ((Spinner) activity.findViewById(R.id.spinnerFrom)).setSelection(from.ordinal());
        ((Spinner) activity.findViewById(R.id.spinnerTo)).setSelection(to.ordinal() - 1);
        activity.findViewById(R.id.iv_send).performClick();
        // Delivers the task results that the translation posted to the paused main looper; without
        // this the panel is still hidden when asserts run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Taps a speak button with the stand-in's audio for dialect and text known to the player, which
     * prepares it after preparationDelay milliseconds, or never when it is -1.
     */
    private ShadowMediaPlayer speak(int button, String dialect, String text, int preparationDelay) {
        // The shadow player only knows media registered for its exact data source, so this must
        // use the same address that Speak returns; the MediaInfo gives a 1000 ms track with the
        // given preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TranslatorService.audioUrl(dialect, text)),
                new ShadowMediaPlayer.MediaInfo(1000, preparationDelay));
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one player must come from one tap; a second player would mean the button created
        // two.
        assertEquals(1, players.size());
        return players.get(0);
    }

    @Test
    public void translatesFromChosenLanguage() {
        translate(Language.ENGLISH, Language.SPANISH, "hello world");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ln_translation_to).getVisibility());
        assertEquals("[es] hello world", text(R.id.tv_translated_text));
        assertEquals("SPANISH", text(R.id.tv_language_translated));
        assertEquals("ENGLISH", text(R.id.tv_language_origin));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_send).getVisibility());
    }

    @Test
    public void autoDetectShowsDetectedLanguageName() {
        // AUTO_DETECT makes the activity call Detect and then GetLanguageNames, so the origin
        // label shows the returned name "French" rather than an enum name.
        translate(Language.AUTO_DETECT, Language.ENGLISH, "Je voudrais une tasse de café et un croissant, s'il vous plaît.");

        assertEquals("French", text(R.id.tv_language_origin));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ln_translation_to).getVisibility());
    }

    @Test
    public void speaksTranslationInTargetDialect() {
        translate(Language.ENGLISH, Language.GERMAN, "good morning");

        // The translated panel speaks the translation itself, so the text is the "[de] ..." answer
        // and the dialect is the German one; a delay of 0 prepares at once, so playback has
        // started.
        ShadowMediaPlayer player = speak(R.id.iv_speak_translated, "de-de", "[de] good morning", 0);

        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pb_load_voice).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_speak_translated).getVisibility());
        // One second covers the 1000 ms track; END is the state a MediaPlayer reaches only after
        // release(), so the player must be released once playback completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void failedVoiceStreamShowsSpeakButtonAgain() {
        translate(Language.ENGLISH, Language.GERMAN, "good morning");

        // A delay of -1 never prepares, so the button stays hidden while loading until the error
        // arrives.
        ShadowMediaPlayer player = speak(R.id.iv_speak_translated, "de-de", "[de] good morning", -1);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_speak_translated).getVisibility());
        player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);

        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pb_load_voice).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_speak_translated).getVisibility());
    }

    @Test
    public void speaksOriginInDetectedDialect() {
        String french = "Le chat dort sur le canapé pendant que les enfants jouent dans le jardin.";
        translate(Language.AUTO_DETECT, Language.ENGLISH, french);

        // The origin panel speaks the original French text, in the dialect of the detected
        // language.
        ShadowMediaPlayer player = speak(R.id.iv_speak_origin, "fr-fr", french, 0);

        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_speak_origin).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void copyButtonAndLongPressCopyTranslation() {
        translate(Language.ENGLISH, Language.SPANISH, "hello world");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        activity.findViewById(R.id.iv_copy).performClick();
        assertEquals("[es] hello world", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.message_copy), ShadowToast.getTextOfLatestToast());

        // Replaces the clip first, so the assertion after the long press proves that it copies
        // again.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "other"));
        activity.findViewById(R.id.tv_translated_text).performLongClick();
        assertEquals("[es] hello world", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // One toast from the button and one from the long press.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void shareOpensChooserAroundPlainTextSend() {
        translate(Language.ENGLISH, Language.SPANISH, "hello world");
        activity.findViewById(R.id.iv_share).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.title_share), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("[es] hello world", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
