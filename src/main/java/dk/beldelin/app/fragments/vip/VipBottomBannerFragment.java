/*
 * Gives the base banner fragment eight ad sizes for the bottom VIP slot, each a width and height
 * in dp, listed from 336x280 to 320x50.
 */
package dk.beldelin.app.fragments.vip;

import com.google.android.gms.ads.AdSize;

import dk.beldelin.app.fragments.BannerFragment;

public class VipBottomBannerFragment extends BannerFragment {

    @Override
    public AdSize[] getAdSizes() {
        return new AdSize[]{new AdSize(336, 280), new AdSize(320, 320), new AdSize(320, 300),
                new AdSize(320, 100), new AdSize(300, 250), new AdSize(320, 160), new AdSize(320, 80),
                new AdSize(320, 50)};
    }

}
