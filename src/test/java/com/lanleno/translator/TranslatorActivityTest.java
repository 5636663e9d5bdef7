/*
 * Checks TranslatorActivity when nothing serves the translator service, so every translation
 * request fails. It covers the screen at start (action bar, both language lists, ads, rate dialog,
 * update check), the visibility rules as text is typed and cleared, the speech recognizer round
 * trip and its failure paths, and back handling. It also checks several helpers: Utils'
 * interstitial frequency and client pair choice, and the activity's spoken dialect mapping.
 */
package com.lanleno.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.memetix.mst.language.Language;
import com.memetix.mst.language.SpokenDialect;

import hotchemi.android.rate.AppRate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/** The screen with no translator service running. */
@RunWith(RobolectricTestRunner.class)
public class TranslatorActivityTest {

    private TranslatorActivity activity;

    @Before
    public void setUp() throws Exception {
        // android-rate keeps one instance per process, bound to the first context that it saw.
        Field singleton = AppRate.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        // The field is static, so the receiver is null; clearing it lets the next setupActivity
        // build an instance on this test's context.
        singleton.set(null, null);
        activity = Robolectric.setupActivity(TranslatorActivity.class);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** No text: the translation panel and send are hidden, the mic shows, clear is gone. */
    private void assertEmptyState() {
        assertEquals(View.INVISIBLE, visibility(R.id.ln_translation_to));
        assertEquals(View.VISIBLE, visibility(R.id.iv_mic));
        assertEquals(View.INVISIBLE, visibility(R.id.iv_send));
        assertEquals(View.GONE, visibility(R.id.rl_clear_origin));
    }

    @Test
    public void startShowsEmptyScreenWithLanguageLists() {
        ActionBar actionBar = activity.getSupportActionBar();
        // A zero result means the DISPLAY_SHOW_TITLE bit is off, so no title is shown.
        assertEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);

        Spinner from = (Spinner) activity.findViewById(R.id.spinnerFrom);
        Spinner to = (Spinner) activity.findViewById(R.id.spinnerTo);
        Language[] languages = Language.values();
        assertEquals(languages.length, from.getAdapter().getCount());
        // The to list drops one language; position 0 there is ARABIC and its last position, length
        // - 2, is VIETNAMESE.
        assertEquals(languages.length - 1, to.getAdapter().getCount());
        for (int i = 0; i < languages.length; i++) {
            assertEquals(languages[i].name(), from.getAdapter().getItem(i));
        }
        assertEquals("AUTO_DETECT", from.getSelectedItem());
        assertEquals("ARABIC", to.getSelectedItem());
        assertEquals("VIETNAMESE", to.getAdapter().getItem(languages.length - 2));

        assertEmptyState();
    }

    @Test
    public void typingShowsSendAndClearingRestoresEmptyState() {
        ((EditText) activity.findViewById(R.id.et_origin_text)).setText("hello");
        assertEquals(View.VISIBLE, visibility(R.id.rl_clear_origin));
        assertEquals(View.VISIBLE, visibility(R.id.iv_send));
        assertEquals(View.INVISIBLE, visibility(R.id.iv_mic));

        // Forces the panel and the origin label into the state a translation would leave, since no
        // service runs here, so the clear button can be checked to reset both.
        activity.findViewById(R.id.ln_translation_to).setVisibility(View.VISIBLE);
        ((TextView) activity.findViewById(R.id.tv_language_origin)).setText("French");
        activity.findViewById(R.id.iv_clear).performClick();

        assertEquals("", text(R.id.et_origin_text));
        assertEquals("", text(R.id.tv_language_origin));
        assertEmptyState();
    }

    @Test
    public void failedTranslationKeepsPanelHidden() {
        // Runs the failing request inline; with nothing listening the request fails, and the panel
        // must stay hidden with send still offered.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ((EditText) activity.findViewById(R.id.et_origin_text)).setText("hello");
        activity.findViewById(R.id.iv_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.INVISIBLE, visibility(R.id.ln_translation_to));
        assertEquals(View.VISIBLE, visibility(R.id.iv_send));
        // A failed request must not close the screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void micStartsRecognizerAndFirstResultFillsText() {
        activity.findViewById(R.id.iv_mic).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, intent.getAction());
        assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM,
                intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));
        // The language extra is a Locale object, not a language tag string.
        assertEquals(Locale.getDefault(), intent.getSerializableExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertEquals(activity.getString(R.string.title_record),
                intent.getStringExtra(RecognizerIntent.EXTRA_PROMPT));

        // Two candidates are returned; only the first, "good morning", must fill the text.
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("good morning", "good mourning")));
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, result);
        assertEquals("good morning", text(R.id.et_origin_text));
        assertEquals(View.VISIBLE, visibility(R.id.iv_send));
    }

    @Test
    public void cancelledRecognizerLeavesText() {
        ((EditText) activity.findViewById(R.id.et_origin_text)).setText("typed");
        activity.findViewById(R.id.iv_mic).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled recognizer returns no data; the typed text must survive.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals("typed", text(R.id.et_origin_text));
    }

    @Test
    public void missingRecognizerShowsToast() {
        // Makes Robolectric's startActivity throw ActivityNotFoundException when no activity
        // resolves the intent; no recognizer is installed, so the activity must catch it and
        // toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.iv_mic).performClick();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.title_speech_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouriteShowsStarredOff() {
        ImageView star = (ImageView) activity.findViewById(R.id.iv_favorite);
        // Clears the image first, so the assertion proves the click set it rather than the layout.
        star.setImageDrawable(null);
        star.performClick();
        assertEquals(R.drawable.ic_starred_off, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backWithoutLoadedInterstitialFinishes() {
        // No interstitial ever loads in these tests, so back must finish the activity directly.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startRequestsBannerAndInterstitial() {
        assertTrue(((AdView) activity.findViewById(R.id.adView_1)).isLoading());
        assertTrue(activity.mInterstitialAd.isLoading());
    }

    @Test
    public void rateDialogShowsFromSecondLaunch() {
        // The creation in setUp shows no rate dialog; the second creation in the same test must.
        assertNull(ShadowDialog.getLatestDialog());

        Robolectric.setupActivity(TranslatorActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void startRunsUpdateCheck() {
        // Only checks that something was logged under that tag, which the UpdateChecker start
        // method does.
        assertFalse(ShadowLog.getLogsForTag("UpdateChecker").isEmpty());
    }

    @Test
    public void interstitialShowsOnFirstCallThenOneInFour() {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 9; i++) {
            // Nine calls must give true on calls 1, 5 and 9: the first call, then every fourth
            // after it.
            shown.append(Utils.isShowInterstitialAds(activity) ? 'Y' : 'n');
        }
        assertEquals("YnnnYnnnY", shown.toString());
    }

    @Test
    public void manifestDeclaresC2dMessagePermission() throws Exception {
        // getPermissionInfo throws NameNotFoundException for an undeclared permission, so this
        // fails unless the manifest declares it.
        assertEquals(Manifest.permission.C2D_MESSAGE,
                activity.getPackageManager().getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0).name);
    }

    @Test
    public void spokenDialectMapsListedLanguagesAndFallsBackToUsEnglish() {
        assertEquals(SpokenDialect.FRENCH_FRANCE, activity.getSpokenDialect(Language.FRENCH));
        assertEquals(SpokenDialect.GERMAN_GERMANY, activity.getSpokenDialect(Language.GERMAN));
        assertEquals(SpokenDialect.ENGLISH_UNITED_STATES, activity.getSpokenDialect(Language.ENGLISH));
        assertEquals(SpokenDialect.ITALIAN_ITALY, activity.getSpokenDialect(Language.ITALIAN));
        assertEquals(SpokenDialect.PORTUGUESE_PORTUGAL, activity.getSpokenDialect(Language.PORTUGUESE));
        assertEquals(SpokenDialect.SPANISH_SPAIN, activity.getSpokenDialect(Language.SPANISH));
        assertEquals(SpokenDialect.CHINESE_SIMPLIFIED_PEOPLES_REPUBLIC_OF_CHINA,
                activity.getSpokenDialect(Language.CHINESE_SIMPLIFIED));
        assertEquals(SpokenDialect.DANISH_DENMARK, activity.getSpokenDialect(Language.DANISH));
        assertEquals(SpokenDialect.JAPANESE_JAPAN, activity.getSpokenDialect(Language.JAPANESE));
        assertEquals(SpokenDialect.KOREAN_KOREA, activity.getSpokenDialect(Language.KOREAN));
        assertEquals(SpokenDialect.SWEDISH_SWEDEN, activity.getSpokenDialect(Language.SWEDISH));
        // Languages not in the map, and null, fall back to US English; null must not throw.
        assertEquals(SpokenDialect.ENGLISH_UNITED_STATES, activity.getSpokenDialect(Language.ARABIC));
        assertEquals(SpokenDialect.ENGLISH_UNITED_STATES, activity.getSpokenDialect(null));
    }

    @Test
    public void clientPairsKeepTheirIndex() {
        String[] ids = activity.getResources().getStringArray(R.array.client_id);
        String[] secrets = activity.getResources().getStringArray(R.array.client_secret);
        // Repeated draws, so each pair the helper may return is likely checked.
        for (int i = 0; i < 20; i++) {
            MicrosoftClient client = Utils.getMicrosoftClient(activity);
            // An id missing from the array gives -1 and an ArrayIndexOutOfBoundsException; with
            // duplicate ids indexOf takes the first.
            int index = Arrays.asList(ids).indexOf(client.getClientId());
            assertEquals(secrets[index], client.getClientSecret());
        }
    }
}
