package app.core;

import norrarix.ott.presentation.watch.VideoLinksStore_Factory;

public final class VideoLinksStoreFactoryHolder {
    public static final VideoLinksStore_Factory INSTANCE = new VideoLinksStore_Factory();
}
