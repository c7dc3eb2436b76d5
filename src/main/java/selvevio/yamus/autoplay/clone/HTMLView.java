package selvevio.yamus.autoplay.clone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvolia.taskerm.helper.edit.HelpWebViewClient;

import java.io.File;
import java.util.Arrays;

/**
 * Shows one of the app's help pages (src/main/assets). A Confirm page (the disclaimers) has
 * accept and decline buttons and answers RESULT_OK when accepted; InformWithAccept has only the
 * accept button; Inform just shows the page.
 */
public class HTMLView extends Activity {

    public enum HelpType {
        Confirm,
        Inform,
        InformWithAccept
    }

    private static final String LOCAL_ROOT = "file:///android_asset/";
    private static final String ONLINE_ROOT = "https://help.example/";

    public static Intent createIntent(Context context, String page, HelpType type) {
        return new Intent(context, HTMLView.class)
                .putExtra("url", page)
                .putExtra("type", type.toString());
    }

    /** A request code of -1 asks for no result. */
    public static void show(Context context, String page, int requestCode, HelpType type) {
        Intent intent = createIntent(context, page, type);
        if (!(context instanceof Activity))
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        else if (requestCode == -1)
            context.startActivity(intent);
        else
            ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /** The position of a language code in R.array.languages_short, or 0 when it is not there. */
    public static int languageIndex(Resources res, String code) {
        return Math.max(0, Arrays.asList(res.getStringArray(R.array.languages_short)).indexOf(code));
    }

    public static String languageCode(Resources res, int index) {
        return res.getStringArray(R.array.languages_short)[index];
    }

    /**
     * Where the user guide in a language is kept once it has been downloaded; null when there is
     * nothing to download (English is built in).
     */
    public static File getLanguageDir(String code) {
        if (code.equals("en") || !UserGuide.isAvailable(code)) return null;
        return new File(BackupFileStore.getUserDir("userguide"), code);
    }

    public static String getFileName(Resources res, String code) {
        return "userguide_" + code + ".html";
    }

    /**
     * Starts the download of the user guide in the language (UserGuide.download); false when it
     * did not start.
     */
    public static boolean isDownloaded(Context context, String code) {
        return UserGuide.download(context, code);
    }

    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.dt_download_language));
        dialog.show();
        return dialog;
    }

    /** A user guide downloaded in the app's language is shown in place of the built-in one. */
    private String pageUrl(String page) {
        String language = UserGuide.getLanguage(Storage.getPrefs(this));
        File dir = getLanguageDir(language);
        File guide = dir == null ? null : new File(dir, getFileName(getResources(), language));
        return page.equals("index.html") && guide != null && guide.exists() ? Uri.fromFile(guide).toString() : LOCAL_ROOT + page;
    }

    /** The online copy of a page in the given language. */
    public String getLocalizedUrl(String language, String page) {
        return ONLINE_ROOT + language + "/" + page;
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.html_view);
        HelpType type = HelpType.valueOf(getIntent().getStringExtra("type"));

        final HelpWebViewClient helpClient = new HelpWebViewClient(this);
        WebView web = (WebView) findViewById(R.id.content);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                helpClient.handleHelpError(view, request, error, e -> helpClient.isFileNotFound(e));
            }
        });
        web.getSettings().setAllowFileAccess(true);
        web.loadUrl(pageUrl(getIntent().getStringExtra("url")));

        View accept = findViewById(R.id.accept);
        View decline = findViewById(R.id.button_exit);
        accept.setVisibility(type == HelpType.Inform ? View.GONE : View.VISIBLE);
        decline.setVisibility(type == HelpType.Confirm ? View.VISIBLE : View.GONE);
        accept.setOnClickListener(v -> {
            Storage.getStatePrefs(this).edit().putBoolean(HelpDialog.KEY_ACCEPTED, true).apply();
            setResult(RESULT_OK);
            finish();
        });
        decline.setOnClickListener(v -> {
            Storage.getStatePrefs(this).edit().putBoolean(HelpDialog.KEY_ACCEPTED, false).apply();
            setResult(RESULT_CANCELED);
            finish();
        });
    }
}
