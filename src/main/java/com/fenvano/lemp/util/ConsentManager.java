package com.fenvano.lemp.util;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Manages the consent form displayed to users.
 */
public final class ConsentManager {
    /**
     * The core consent manager used to interface with user data.
     */
    private final ConsentInformation consentInformation;

    /**
     * Initializes a new <code>ConsentManager</code>.
     */
    private ConsentManager(Context context) {
        // The context is only used here to obtain the shared consent information; it is not kept
        // by this object.
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    /**
     * The instance of the consent manager.
     */
    private static ConsentManager instance;

    /**
     * Lazily creates a single instance on first call; later calls ignore their context argument.
     * The check is not synchronized, so first use should happen on one thread.
     */
    public static ConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentManager(context);
        }
        return instance;
    }

    /**
     * Returns whether the ad request can be sent.
     */
    public boolean canRequestAds() {
        // Reflects the consent state from the last successful update, so it can be false before
        // requestConsent has completed.
        return consentInformation.canRequestAds();
    }

    /**
     * Requests a consent information update and shows a consent form, if required.
     */
    public void requestConsent(Activity activity, ConsentFormCallback callback) {
        /* Custom debug settings may be configured here. */
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                .addTestDeviceHashedId("ABCDEF012345")
                .build();

        // The debug settings only take effect on devices whose hashed id matches the one added
        // above.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setConsentDebugSettings(debugSettings)
                .build();

        // The callback fires once either way: with the form error, or with null when the form was
        // shown, dismissed or not needed; an update failure also reaches it.
        consentInformation.requestConsentInfoUpdate(activity, params, () -> {
            // Runs only after the update succeeds, so the form decision uses fresh consent status.
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity,
                    error -> callback.onFormResult(error));
        }, error -> callback.onFormResult(error));
    }

    /*
     * Simple interface for consent forms.
     */
    public interface ConsentFormCallback {
        /**
         * A null error means the flow finished without failure; callers should then check
         * canRequestAds.
         */
        void onFormResult(FormError formError);
    }
}
