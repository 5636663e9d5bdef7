package com.lanleno.translator;

/**
 * One Microsoft Translator client pair, as picked from the client_id / client_secret arrays.
 */
public class MicrosoftClient {

    private final String clientId;
    private final String clientSecret;

    /**
     * Holds the pair exactly as given; neither value is checked for null or empty.
     */
    public MicrosoftClient(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }
}
