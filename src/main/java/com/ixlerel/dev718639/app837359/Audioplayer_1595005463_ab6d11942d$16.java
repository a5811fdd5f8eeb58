package com.ixlerel.dev718639.app837359;

final class Audioplayer_1595005463_ab6d11942d$16 implements NetworkBaseTask.LoadListener {
    final /* synthetic */ Audioplayer_1594992093_441dba4ec1 this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1595005463_ab6d11942d$16(Audioplayer_1594992093_441dba4ec1 activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$item = audioItem;
    }

    @Override
    public final void onLoaded(StreamInfo loadResult) {
        this.this$0.showTrackInfo(this.val$item, loadResult);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 keep the message on the activity. All other codes are ignored.
        if (code == -3 || code == -1) {
            this.this$0.lastTrackInfoHtml = message;
        }
    }
}
