package com.ixlerel.dev718639.app837359;

final class Audioplayer_1595010275_be9e4df974$16 implements StreamInfoLoader.LoadListener {
    final private AudioItem item;
    final private Audioplayer_1595010275_be9e4df974 owner;

    Audioplayer_1595010275_be9e4df974$16(final Audioplayer_1595010275_be9e4df974 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    final public void onLoaded(StreamInfo streamInfo) {
        // Passes the loaded stream info to the owner together with the item this listener was
        // created for.
        Audioplayer_1595010275_be9e4df974.access$3300(this.owner, this.item, streamInfo);
    }

    @Override
    final public void onError(String lastBadHtml, int error) {
        // Only error codes -3 and -1 store the returned HTML on the owner; other codes are ignored
        // here.
        if (error == -3 ||
                error == -1
                ) {
            this.owner.lastBadHtml = lastBadHtml;
        }
    }
}
