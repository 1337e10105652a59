// Stand-in for the AWS Mobile SDK's identity-pool credentials provider: it only keeps the logins
// (user pool ID tokens) the app hands it. The Lambda stand-in refuses calls made without a provider.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

import java.util.HashMap;
import java.util.Map;

public class CognitoCachingCredentialsProvider {
    private final String identityPoolId;
    private final Regions region;
    private Map<String, String> logins = new HashMap<>();

    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
        this.identityPoolId = identityPoolId;
        this.region = region;
    }

    public void setLogins(Map<String, String> logins) {
        this.logins = new HashMap<>(logins);
    }

    public Map<String, String> getLogins() {
        return logins;
    }
}
