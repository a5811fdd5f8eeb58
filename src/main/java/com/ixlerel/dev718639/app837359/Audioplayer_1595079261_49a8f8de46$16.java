package com.ixlerel.dev718639.app837359;

/**
 * Passes the load result for item on to the outer class. Only status codes -3 and -1 update
 * lastStatusMessage, and others are ignored.
 */
final class Audioplayer_1595079261_49a8f8de46$16 implements com.ixlerel.dev718639.app837359.AudioCallbacks.Callback {
    final Audioplayer_1595079261_49a8f8de46 this$0;
    final AudioItem item;

    Audioplayer_1595079261_49a8f8de46$16(Audioplayer_1595079261_49a8f8de46 audioplayer_1595079261_49a8f8de, AudioItem audioitem) {
        super();
        this$0 = audioplayer_1595079261_49a8f8de;
        item = audioitem;
    }

    @Override
    public final void onResult(LoadResult loadresult) {
        Audioplayer_1595079261_49a8f8de46.access$3300(this$0, item, loadresult);
    }

    @Override
    public final void onStatus(String s, int i) {
        if (i == -3 || i == -1)
            this$0.lastStatusMessage = s;
    }
}
