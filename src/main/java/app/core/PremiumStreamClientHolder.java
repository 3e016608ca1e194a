package app.core;

import norrarix.ott.di.PremiumTvModule_ProvidePremiumStreamOkHttpClientFactory;

public final class PremiumStreamClientHolder {
    public static final PremiumTvModule_ProvidePremiumStreamOkHttpClientFactory premiumStreamClientFactory = new PremiumTvModule_ProvidePremiumStreamOkHttpClientFactory();
}
