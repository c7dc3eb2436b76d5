package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs a JavaScript in a hidden WebView, for testing a JavaScriptlet in its editor. The handler
 * gets message 1 when the script ended and message 2 with the error "m" and its line "l" when it
 * failed or ran out of time.
 */
public final class Session {
    private static final Pattern LINE = Pattern.compile("<anonymous>:(\\d+):\\d+");

    private final Handler handler;
    private final Handler timer = new Handler(Looper.getMainLooper());
    private WebView webView;
    private int prefixLines;

    private Session(Handler handler) {
        this.handler = handler;
    }

    /**
     * Starts script after the libraries (files, one per line) with the variables of vars defined.
     * With ui, the script's alerts are shown as messages. Must be called on the main thread; null
     * when a library cannot be read.
     */
    public static Session runPureScript(Context context, int timeoutMs, Object unused, int unusedInterval, boolean ui,
                                        String script, String libraries, Bundle vars, Handler handler) {
        StringBuilder code = new StringBuilder();
        for (String key : vars.keySet())
            code.append("var ").append(key.replaceAll("\\W", "")).append(" = ").append(JSONObject.quote(String.valueOf(vars.get(key)))).append(";\n");
        if (libraries != null) {
            for (String path : libraries.split("\n")) {
                if (path.trim().length() == 0)
                    continue;
                String text = Storage.readFile(new File(path.trim()));
                if (text == null) {
                    Storage.showError(context, R.string.f_cant_read_file, path.trim());
                    return null;
                }
                code.append(text).append('\n');
            }
        }
        int prefixLines = code.toString().split("\n", -1).length - 1;
        code.append(script);
        Session session = new Session(handler);
        session.prefixLines = prefixLines;
        session.start(context, timeoutMs, ui, code.toString());
        return session;
    }

    private void start(Context context, int timeoutMs, boolean ui, String code) {
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        if (ui) {
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    Storage.showMessage(view.getContext(), message);
                    result.confirm();
                    return true;
                }
            });
        }
        String wrapped = "(function(){try{eval(" + JSONObject.quote(code) + ");return 'ok';}catch(e){return 'E'+String(e.stack||e)+'\\n'+e;}})()";
        timer.postDelayed(() -> finish("timeout", 0), timeoutMs);
        webView.evaluateJavascript(wrapped, value -> {
            String result = decode(value);
            if (result.startsWith("E")) {
                Matcher m = LINE.matcher(result);
                int line = m.find() ? Math.max(0, Integer.parseInt(m.group(1)) - prefixLines) : 0;
                finish(result.substring(result.lastIndexOf('\n') + 1), line);
            } else {
                finish(null, 0);
            }
        });
    }

    private static String decode(String json) {
        try {
            return new JSONArray("[" + json + "]").getString(0);
        } catch (JSONException e) {
            return String.valueOf(json);
        }
    }

    private void finish(String error, int line) {
        if (webView == null)
            return;
        _stop();
        Message msg = handler.obtainMessage(error == null ? 1 : 2);
        if (error != null) {
            Bundle data = new Bundle();
            data.putString("m", error);
            data.putInt("l", line);
            msg.setData(data);
        }
        handler.sendMessage(msg);
    }

    public void _stop() {
        timer.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
