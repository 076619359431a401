/*
 * Checks and records a user's age verification, keyed by the platform GUID, through the web age
 * verification service. verify turns a not-found error into onNotVerified, so callers can tell an
 * unregistered user from a real failure. register validates a yyyy-MM birth month locally before
 * sending it, and reports a bad format through the same response handler it would use for the
 * server result.
 */
package jp.cyriria.sdk.services;

import android.annotation.SuppressLint;
import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

import jp.cyriria.sdk.models.AgeVerification;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.services.interfaces.IAgeVerificationService;
import jp.cyriria.sdk.services.interfaces.IPlatform;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

@EBean(scope = Scope.Singleton)
public class AgeVerificationService implements IAgeVerificationService {
    private static final String TAG = "AgeVerificationService";

    @Bean
    jp.cyriria.sdk.web.services.AgeVerificationService ageVerificationService;

    @Bean(Platform.class)
    IPlatform platform;

    @Override
    public void verify(final AgeVerificationHandler handler) {
        ageVerificationService.get(platform.getGuid(),
                new ModelHttpResponseHandler<AgeVerification>() {
                    @Override
                    public void onSuccess(AgeVerification model) {
                        Log.i(TAG, "verify is successful");
                        handler.onVerified(model);
                    }

                    @Override
                    public void onFailure(SYError error) {
                        // 10100: no age verification registered yet
                        if (error != null && error.getCode() == ApplicationError.NOT_FOUND) {
                            handler.onNotVerified();
                        } else {
                            // A null error or any code other than NOT_FOUND falls through here,
                            // passed to onFailure as given.
                            handler.onFailure(error);
                        }
                    }
                });
    }

    @Override
    public void register(String birthmonth, ModelHttpResponseHandler<AgeVerification> responseHandler) {
        if (checkBirthmonthFormat(birthmonth)) {
            // The request is sent only after the local format check passes; invalid input never
            // reaches the server.
            ageVerificationService.create(platform.getGuid(), birthmonth, responseHandler);
        } else {
            responseHandler.onFailure(new SYError("bad birthmonth format!"));
        }
    }

    @SuppressLint("SimpleDateFormat")
    private boolean checkBirthmonthFormat(String birthmonth) {
        String format = "yyyy-MM";
        // valid stays false when parsing throws, so any exception counts as a bad format rather
        // than escaping to the caller.
        boolean valid = false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            // Non-lenient parsing rejects out-of-range fields, so "2001-13" fails instead of
            // rolling over into the next year.
            sdf.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            // The end-index check rejects trailing text: for "2001-05x" parsing stops at index 7
            // while the length is 8, so the result is false; "2001-05" ends at index 7 with length
            // 7 and passes.
            valid = sdf.parse(birthmonth, position) != null && position.getIndex() == birthmonth.length();
        } catch (Exception e) {
            // parse failed
        }

        return valid;
    }
}
