package app.core;

import norrarix.ott.data.remote.premiumtv.PremiumStreamRepository_Factory;

public final class PremiumStreamFactoryHolder {
    public static final PremiumStreamRepository_Factory INSTANCE = new PremiumStreamRepository_Factory();
}
