package com.fenvolia.taskerm.helper.edit;

import selvevio.yamus.autoplay.clone.Storage;
import selvevio.yamus.autoplay.clone.HTMLView;
import selvevio.yamus.autoplay.clone.R;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.fenvolia.taskerm.dialog.DialogResult;
import com.fenvolia.taskerm.dialog.DialogsKt;
import com.fenvolia.taskerm.helper.ContextHelper;
import com.fenvolia.taskerm.util.DeviceInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class HelpWebViewClient extends ContextHelper {
    private final HTMLView htmlView;

    public static final HTMLView getHtmlView(HelpWebViewClient client) {
        return client.htmlView;
    }

    private final void loadTargetUrl(WebView webView) {
        // Reads the target path from the "url" extra; with no extra, nothing is loaded.
        String stringExtra = this.htmlView.getIntent().getStringExtra("url");
        if (stringExtra != null) {
            webView.loadUrl(this.htmlView.getLocalizedUrl("en", stringExtra));
        }
    }

    /**
     * Generic over the error type, so callers pass their own error object together with the test
     * that decides whether it counts as an error.
     */
    public final <T> void handleHelpError(WebView webView, WebResourceRequest webResourceRequest, T webResourceError, Function1<? super T, Boolean> isError) {
        Intrinsics.checkParameterIsNotNull(webView, "webView");
        Intrinsics.checkParameterIsNotNull(isError, "isError");
        String str = this.htmlView.getIntent().getStringExtra("url");
        if (str != null) {
            // Only help pages are handled; an empty or non-"help/" target, or a request without a
            // URL, ends here.
            if (!TextUtils.isEmpty(str) && str.startsWith("help/")) {
                String string;
                if (webResourceRequest != null) {
                    Uri url = webResourceRequest.getUrl();
                    if (url != null) {
                        string = url.toString();
                        if (string != null) {
                            Intrinsics.checkExpressionValueIsNotNull(string, "request?.url?.toString() ?: return");
                            // A missing local file goes straight to the English version of the
                            // target.
                            if (string.startsWith("file://")) {
                                Storage.showMessage(this.htmlView, "Local help file not found, redirecting to online help.");
                                loadTargetUrl(webView);
                                return;
                            } else if (string.contains("/en/")) {
                                // Offers to ask the developer for the missing help file
                                final class MissingHelpResult extends Lambda implements Function1 {
                                    @Override
                                    public Object invoke(Object value) {
                                        onResult((DialogResult) value);
                                        return Unit.INSTANCE;
                                    }

                                    public final void onResult(DialogResult result) {
                                        Intrinsics.checkParameterIsNotNull(result, "result");
                                        if (!result.isPositive()) {
                                            return;
                                        }
                                        DeviceInfo.emailDeveloper((Context) HelpWebViewClient.getHtmlView(HelpWebViewClient.this), "Missing Help",
                                                "Please add the help file for '" + str + "'.\n\nThanks in advance!");
                                    }

                                    MissingHelpResult() {
                                        super(1);
                                    }
                                }
                                // The OK/Cancel result goes to MissingHelpResult; only a positive
                                // answer opens the email to the developer.
                                subscribe(DialogsKt.showOkCancelDialog((Activity) this.htmlView, R.string.ml_help_this_screen, R.string.dc_help_doesnt_exist_contact_developer), new MissingHelpResult()::invoke);
                                return;
                            } else if (((Boolean) isError.invoke(webResourceError)).booleanValue()) {
                                Storage.showMessage(this.htmlView, "Help not found, redirecting to english.");
                                webView.loadUrl(this.htmlView.getLocalizedUrl("en", str));
                                loadTargetUrl(webView);
                                return;
                            } else {
                                return;
                            }
                        }
                        return;
                    }
                }
            }
        }
    }

    public final boolean isFileNotFound(WebResourceError receiver$0) {
        Intrinsics.checkParameterIsNotNull(receiver$0, "receiver$0");
        CharSequence description = receiver$0.getDescription();
        // A missing description counts as some other error, not file not found.
        if (description == null) {
            return false;
        }
        CharSequence toString = description.toString();
        if (toString == null) {
            return false;
        }
        // Matches the text "ERR_FILE_NOT_FOUND" anywhere in the description.
        return toString.toString().contains("ERR_FILE_NOT_FOUND");
    }

    public HelpWebViewClient(HTMLView htmlView) {
        super(htmlView);
        Intrinsics.checkParameterIsNotNull(htmlView, "htmlView");
        this.htmlView = htmlView;
    }
}
