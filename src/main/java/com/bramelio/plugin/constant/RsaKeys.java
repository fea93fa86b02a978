package com.bramelio.plugin.constant;

/**
 * The gateway's RSA public key (X.509, Base64): SK001 requests are encrypted with it and the
 * gateway's signed replies are verified with it.
 */
public final class RsaKeys {
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuVP/0bjiJ1K/ofUeoJXup7uuGohPIZvwPLuUlIhz6iNMGPebXKn+Rpa8cGPg0mrPSvj/wzp2yrGqspPq4P8L8/WPxoUt4dMiuidoP1FTSY2Vsc1qDcXNXYzxSAc1nDr3ULQOAIvjBGtQBAMeWFa/6V/4TlD1V8VJeE2Vw8VRVz7uK5p5nAJXY/gFHfSP9KJcyVKEEvg+m7h3LgsHtdEbXBKKuELs9MJ5ViykazbOdq1e68ubGShfNeSe4D9bpwqbR3eDkAX2GBifui7a33GUknu3EIJVFsRmUYLGYgiUbZcTOZcugb1qivjQ7p9h4bGSKGFe7TprbN4rfZj8mdXahwIDAQAB";

    public static String getPublicKey() {
        return PUBLIC_KEY;
    }
}
