/*
 * IntentService that handles each incoming intent on its worker thread by building a
 * GenericActionRunner from it and running it. A ServiceHelper tagged "GenericAction" is created
 * lazily on first use; it is asked to keep the device awake before each run and is destroyed in
 * onDestroy. Logging is initialised both in onCreate and at the start of each intent. onCreate
 * also applies the theme from DeviceUtil, and any failure there is reported rather than thrown.
 */
package com.fenvolia.taskerm.genericaction;

import selvevio.yamus.autoplay.clone.DeviceUtil;

import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.fenvolia.taskerm.helper.ServiceHelper;
import com.fenvolia.taskerm.rx.RxHelper;
import com.fenvolia.taskerm.util.ServiceUtil;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class ServiceGenericAction extends IntentService {

    /**
     * The Lazy builds the helper through HelperInitializer on the first getHelper call and returns
     * that same instance on every later call.
     */
    private final Lazy helperLazy$delegate =
            LazyKt.lazy((Function0<? extends ServiceHelper<ServiceGenericAction>>) new HelperInitializer());
    /**
     * Holds one reflective descriptor of the "helper" property, filled in the static initializer.
     * getHelper reads it, but the helper itself always comes from the Lazy.
     */
    static final KProperty[] helperProperties;

    private final ServiceHelper<ServiceGenericAction> getHelper() {
        Lazy lazy = this.helperLazy$delegate;
        KProperty property = helperProperties[0];
        return (ServiceHelper) lazy.getValue();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ServiceUtil.initLogging(this, "GenericAction");
        // A null intent is dropped before any runner is built or the helper is touched.
        if (intent == null) {
            return;
        }
        // The runner is built from the intent before the helper keeps the device awake, and runs
        // after it, on this worker thread.
        GenericActionRunner runner = new GenericActionRunner((Context) this, intent);
        this.getHelper().keepAwake();
        runner.run();
    }

    @Override
    public void onCreate() {
        ServiceUtil.initLogging(this, "GenericAction");
        super.onCreate();

        // A failure to apply the theme goes to RxHelper.handleError, so the service still starts.
        try {
            setTheme(DeviceUtil.getThemeResId(this));
        } catch (Throwable e) {
            RxHelper.handleError((Context) this, e);
        }

    }

    @Override
    public void onDestroy() {
        // The helper is destroyed (letting go of the wake lock) before super.onDestroy runs.
        this.getHelper().onDestroy();
        super.onDestroy();
    }

    public ServiceGenericAction() {
        super("ServiceGenericAction");
    }

    static {
        // Builds the Kotlin descriptor for the "helper" property, with the getter signature
        // returning ServiceHelper.
        helperProperties = new KProperty[]{(KProperty) Reflection.property1(
                (PropertyReference1) (new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ServiceGenericAction.class), "helper", "getHelper()Lcom/fenvolia/taskerm/helper/ServiceHelper;")))};
    }

    /**
     * Function0 that the Lazy invokes once. super(0) declares that it takes no arguments.
     */
    private final class HelperInitializer extends Lambda implements Function0 {

        @Override
        public Object invoke() {
            return this.createHelper();
        }

        public final ServiceHelper<ServiceGenericAction> createHelper() {
            // The helper is bound to the enclosing service instance and uses the same
            // "GenericAction" tag passed to initLogging.
            return new ServiceHelper<>(ServiceGenericAction.this, "GenericAction");
        }

        HelperInitializer() {
            super(0);
        }
    }
}
