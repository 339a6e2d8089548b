package com.ixsalin.iptv.android.models;

/** A live channel as the rows show it; its name is the wrapped channel's. */
public class LiveChannelWithEpgModel extends BaseModel {

    private LiveChannelModel liveTVModel;

    public void setLiveTVModel(LiveChannelModel liveTVModel) {
        this.liveTVModel = liveTVModel;
    }

    /**
     * Only the name is delegated. Without a wrapped channel, this object's own name is used.
     */
    @Override
    public String getName() {
        return liveTVModel != null ? liveTVModel.getName() : super.getName();
    }
}
