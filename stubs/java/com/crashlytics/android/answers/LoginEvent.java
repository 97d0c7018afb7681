// Stand-in for Answers' LoginEvent (analytics, not served by any registry): a builder that records and sends nothing.
package com.crashlytics.android.answers;

public class LoginEvent {

    public LoginEvent putMethod(String method) {
        return this;
    }

    public LoginEvent putSuccess(boolean success) {
        return this;
    }

    public LoginEvent putCustomAttribute(String key, String value) {
        return this;
    }

    public LoginEvent putCustomAttribute(String key, Number value) {
        return this;
    }
}
