package com.fenvolia.taskerm.datashare.export;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorInfo;
import com.fenvolia.taskerm.util.Result;

import io.reactivex.Single;

import selvevio.yamus.autoplay.clone.AppInitializer;
import selvevio.yamus.autoplay.clone.Storage;

/**
 * Opens shared data: a file or content given to the app (view or send) is imported from the
 * intent, a data-share link through the share server. Shows the outcome and closes. It may be
 * the first screen of the app's process, so it sets up the app's shared data as Main does.
 */
public final class ImportDataActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        AppInitializer.init(this, false);
        String scheme = getIntent().getData() != null ? getIntent().getData().getScheme() : null;
        boolean isLink = Intent.ACTION_VIEW.equals(getIntent().getAction()) && ("http".equals(scheme) || "https".equals(scheme));
        Single<ActionResult> importing = isLink ? DataShareExportKt.importFromUrlIntent(this) : DataShareExportKt.importFromIntent(this);
        importing.subscribe(result -> {
            ErrorInfo error = result instanceof Result ? ((Result<?, ?>) result).getError() : null;
            if (!result.isSuccess() && error != null) Storage.showMessage(this, error.getErrorMessage());
            finish();
        }, error -> {
            Storage.showMessage(this, String.valueOf(error.getMessage()));
            finish();
        });
    }
}
